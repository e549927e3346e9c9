// Host API stand-in.
package fleet.frontend.settings

import fleet.kernel.plugins.*

enum class SettingsGroups { terminal, languages }

class SettingKey<T>(val id: String, default: T) {
  val listeners = mutableListOf<(T) -> Unit>()
  var value = default
    set(value) { field = value; listeners.forEach { it(value) } }
  var presentableName = ""
  var group: Any? = null
  fun ui(build: SettingKey<T>.() -> Unit) = build()
}

class Settings(val scope: ContributionScope) {
  fun <T> setting(key: SettingKey<T>, build: SettingKey<T>.() -> Unit) = scope.record("setting", key.apply(build))
}

fun ContributionScope.settings(build: Settings.() -> Unit) = Settings(this).build()
