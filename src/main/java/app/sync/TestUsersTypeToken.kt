/*
 * Gson type token describing List<String>, for the testing user list.
 */
package app.sync

import com.google.gson.reflect.TypeToken

class TestUsersTypeToken : TypeToken<List<String>>()
