/*
 * Serializable descriptions of JavaScript run tasks (a Node script, a package-manager command, a
 * browser launch, a debugger attach and three test runners) and the small types they use. Each
 * task's companion TYPE string is the key the task is registered under, as jsRunWithoutBackend
 * does with NodeJsTask.TYPE and NpmTask.TYPE.
 */
package fleet.javascript.protocol

import kotlinx.serialization.Serializable

const val nodeDebuggerId = "node"

@Serializable @JvmInline
value class NpmCommandName(val name: String) { companion object }

@Serializable @JvmInline
value class NpmScripts(val name: String) { companion object }

@Serializable
enum class JsPackageManagerKind { npm, yarn, pnpm; companion object }

@Serializable
enum class BrowserKind { chrome, firefox, edge; companion object }

@Serializable
class NodeJsTask(val file: String, val args: List<String> = emptyList(), val workingDir: String? = null) { companion object { const val TYPE = "nodejs" } }

/**
 * A null packageManager defers to the packageManagerKey setting, and a null script adds no word to
 * the command line.
 */
@Serializable
class NpmTask(val command: NpmCommandName, val script: NpmScripts? = null, val packageManager: JsPackageManagerKind? = null,
              val args: List<String> = emptyList(), val workingDir: String? = null) { companion object { const val TYPE = "npm" } }

@Serializable
class BrowserTask(val url: String, val browser: BrowserKind) { companion object { const val TYPE = "browser" } }

/**
 * As a data class, two tasks with the same host and port are equal.
 */
@Serializable
data class NodeJsAttachTask(val host: String = "localhost", val port: Int = 9229) { companion object { const val TYPE = "nodejs-attach" } }

@Serializable
class JestTask(val testFile: String? = null) { companion object { const val TYPE = "jest" } }

@Serializable
class VitestTask(val testFile: String? = null) { companion object { const val TYPE = "vitest" } }

@Serializable
class MochaTask(val testFile: String? = null) { companion object { const val TYPE = "mocha" } }
