package fleet.language.javascript.node

import fleet.frontend.run.api.terminal.TerminalPreprocessor
import fleet.frontend.run.api.toolchain
import fleet.frontend.settings.SettingKey
import fleet.javascript.protocol.BrowserKind
import fleet.javascript.protocol.JsPackageManagerKind
import fleet.kernel.plugins.ContributionScope
import fleet.schema.frontend.api.SchemaCompletionProvider
import java.io.File
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

val NpmCommandCompletionProvider = SchemaCompletionProvider {
  "install ci run test start exec init update uninstall publish audit outdated".split(" ")
}
val JsPackageManagerKindCompletionProvider = SchemaCompletionProvider { JsPackageManagerKind.entries.map { it.name } }
val BrowserKindCompletionProvider = SchemaCompletionProvider { BrowserKind.entries.map { it.name } }
val NpmScriptsCompletionProvider = SchemaCompletionProvider { task ->
  val packageJson = File(task["workingDir"] ?: ".", "package.json")
  if (!packageJson.isFile) emptyList()
  else (Json.parseToJsonElement(packageJson.readText()).jsonObject["scripts"] as? JsonObject)?.keys?.toList().orEmpty()
}

val addNodeModulesToPathKey = SettingKey("terminal.addNodeModulesToPath", true)

private var addNodeModulesToPath = addNodeModulesToPathKey.value

fun addRemoveSettings() {
  addNodeModulesToPathKey.listeners += { addNodeModulesToPath = it }
}

class NodeModulesTerminalPreprocessor : TerminalPreprocessor {
  override fun preprocess(workingDir: String, env: MutableMap<String, String>) {
    val bin = File(workingDir, "node_modules/.bin")
    if (addNodeModulesToPath && bin.isDirectory) {
      env["PATH"] = listOfNotNull(bin.path, env["PATH"]).joinToString(File.pathSeparator)
    }
  }
}

// node --version prints v20.20.2, the package managers print 11.19.1.
fun ContributionScope.jsToolchainDescriptors() {
  for (executable in listOf("node") + JsPackageManagerKind.entries.map { it.name }) {
    toolchain(executable) { Regex("""\d+(\.\d+)+""").find(it)?.value }
  }
}
