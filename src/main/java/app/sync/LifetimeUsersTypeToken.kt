/*
 * Gson type token describing List<String>, for the lifetime user list.
 */
package app.sync

import com.google.gson.reflect.TypeToken

class LifetimeUsersTypeToken : TypeToken<List<String>>()
