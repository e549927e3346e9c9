/*
 * Supplies completion variants for task fields, a terminal hook that puts the project's
 * node_modules/.bin first on PATH, and version parsing for node and each package-manager
 * executable. The PATH hook reads a cached copy of its setting, which follows changes only after
 * addRemoveSettings has added its listener.
 */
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
import kotlinx.serialization.json.jsonObject

val NpmCommandCompletionProvider = SchemaCompletionProvider {
  "install ci run test start exec update".split(" ")
}
val JsPackageManagerKindCompletionProvider = SchemaCompletionProvider { JsPackageManagerKind.entries.map { it.name } }
val BrowserKindCompletionProvider = SchemaCompletionProvider { BrowserKind.entries.map { it.name } }
/**
 * No package.json, or no scripts key, gives an empty list. Invalid JSON, or a root or scripts
 * value that is not an object, throws.
 */
val NpmScriptsCompletionProvider = SchemaCompletionProvider { task ->
  File(task["workingDir"] ?: ".", "package.json").takeIf { it.isFile }
    ?.let { Json.parseToJsonElement(it.readText()).jsonObject["scripts"]?.jsonObject?.keys?.toList() }.orEmpty()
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
      // Without an existing PATH, the result is just the bin path.
      env["PATH"] = listOfNotNull(bin.path, env["PATH"]).joinToString(File.pathSeparator)
    }
  }
}

fun ContributionScope.jsToolchainDescriptors() {
  for (executable in listOf("node") + JsPackageManagerKind.entries.map { it.name }) {
    // "v20.20.2\n" yields "20.20.2"; output without a dotted number gives null.
    toolchain(executable) { Regex("""\d+(\.\d+)+""").find(it)?.value }
  }
}
