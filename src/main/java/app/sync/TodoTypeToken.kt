package app.sync

import app.sync.dto.TodoDto
import com.google.gson.reflect.TypeToken

class TodoTypeToken : TypeToken<TodoDto>()  // fake subclass needed to get generic Type
