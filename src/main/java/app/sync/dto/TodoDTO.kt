package app.sync.dto

import app.model.TodoListRecord
import com.google.gson.annotations.SerializedName

data class TodoDTO(
    @SerializedName("todos")
    val todos: List<TodoListRecord>?
)
