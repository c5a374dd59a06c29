package app.sync.dto

import app.model.TodoListRecord
import com.google.gson.annotations.SerializedName

data class TodoDto(
    @SerializedName("todos")
    val todos: List<TodoListRecord>?
)
