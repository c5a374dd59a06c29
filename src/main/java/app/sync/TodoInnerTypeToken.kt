package app.sync

import app.sync.dto.TodoInnerDto
import com.google.gson.reflect.TypeToken

class TodoInnerTypeToken : TypeToken<TodoInnerDto>()
