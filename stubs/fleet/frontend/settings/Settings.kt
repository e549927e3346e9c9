// Host API stand-in.
package fleet.frontend.settings

import fleet.kernel.plugins.ContributionScope

object SettingsGroups {
  const val terminal = "terminal"
  const val languages = "languages"
}

class SettingKey<T>(val id: String, val default: T) {
  val listeners = mutableListOf<(T) -> Unit>()
  var value = default
    set(value) {
      field = value
      listeners.forEach { it(value) }
    }
}

class Setting(val key: SettingKey<*>) {
  var presentableName = ""
  var group = ""
  fun ui(build: Setting.() -> Unit) = build()
}

class Settings(val scope: ContributionScope) {
  fun setting(key: SettingKey<*>, build: Setting.() -> Unit) = scope.record("setting", Setting(key).apply(build))
}

fun ContributionScope.settings(build: Settings.() -> Unit) = Settings(this).build()
