package fleet.language.javascript

import fleet.frontend.debug.AttachToProcessHandler
import fleet.frontend.run.api.runWithoutBackend
import fleet.frontend.settings.SettingKey
import fleet.frontend.settings.Settings
import fleet.frontend.settings.SettingsGroups
import fleet.javascript.protocol.JsPackageManagerKind
import fleet.javascript.protocol.NodeJsAttachTask
import fleet.javascript.protocol.NodeJsTask
import fleet.javascript.protocol.NpmTask
import fleet.kernel.plugins.ContributionScope
import java.io.File

val nodeInterpreterKey = SettingKey("javascript.nodeInterpreter", "node")
val packageManagerKey = SettingKey("javascript.packageManager", JsPackageManagerKind.npm)

fun Settings.jsSettings() {
  setting(nodeInterpreterKey) { ui { presentableName = "Node.js interpreter"; group = SettingsGroups.languages } }
  setting(packageManagerKey) { ui { presentableName = "Package manager"; group = SettingsGroups.languages } }
}

private fun npmCommandLine(task: NpmTask) =
  listOf((task.packageManager ?: packageManagerKey.value).name, task.command.name) + listOfNotNull(task.script?.name) + task.args

val npmCommandPresentation: (NpmTask) -> String = { npmCommandLine(it).joinToString(" ") }
val nodeAttachCommandPresentation: (NodeJsAttachTask) -> String = { "attach ${it.host}:${it.port}" }

private val inspectOption = Regex("""--inspect(?:-brk)?(?:=(?:(.+):)?(\d+))?""")

class NodeAttachToProcessHandler : AttachToProcessHandler {
  override fun attachTask(commandLine: List<String>): NodeJsAttachTask? {
    if (File(commandLine.firstOrNull() ?: return null).name.removeSuffix(".exe") != "node") return null
    val option = commandLine.firstNotNullOfOrNull { inspectOption.matchEntire(it) } ?: return null
    return NodeJsAttachTask(option.groupValues[1].ifEmpty { "localhost" }, option.groupValues[2].toIntOrNull() ?: 9229)
  }
}

fun ContributionScope.jsRunWithoutBackend() {
  runWithoutBackend<NodeJsTask>(NodeJsTask.TYPE) {
    ProcessBuilder(listOf(nodeInterpreterKey.value, it.file) + it.args).directory(it.workingDir?.let(::File))
  }
  runWithoutBackend<NpmTask>(NpmTask.TYPE) { ProcessBuilder(npmCommandLine(it)).directory(it.workingDir?.let(::File)) }
}
