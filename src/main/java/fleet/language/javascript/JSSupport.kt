/*
 * Registers editor support shared by the JavaScript dialects and Flow. This covers parsers,
 * highlighting, commenting, typing and completion-popup rules, settings, Node debug attach, and
 * launching tasks without a backend. Settings are read each time a command line is built, so a
 * change applies from the next launch.
 */
package fleet.language.javascript

import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.intellij.lang.javascript.JavaScriptSupportLoader
import fleet.frontend.code.completion.CompletionPopupSpecifics
import fleet.frontend.debug.AttachToProcessHandler
import fleet.frontend.editor.typing.TypingAssist
import fleet.frontend.lang.CommentSyntax
import fleet.frontend.lang.Commenter
import fleet.frontend.lang.SemanticHighlightingMapper
import fleet.frontend.run.api.runWithoutBackend
import fleet.frontend.settings.SettingKey
import fleet.frontend.settings.Settings
import fleet.frontend.settings.SettingsGroups
import fleet.javascript.protocol.JsPackageManagerKind
import fleet.javascript.protocol.NodeJsAttachTask
import fleet.javascript.protocol.NodeJsTask
import fleet.javascript.protocol.NpmTask
import fleet.kernel.plugins.ContributionScope
import fleet.lang.intellij.common.ParserDefinition
import fleet.lang.intellij.common.parserDefinition
import fleet.lang.intellij.frontend.IjParser
import java.io.File

const val jsId = "javascript"
const val jsxId = "jsx"
const val tsId = "typescript"
const val tsxId = "tsx"
const val flowId = "flow"
val jsLikeLanguages = listOf(jsId, jsxId, tsId, tsxId)
val allLanguages = jsLikeLanguages + flowId

fun registerForJSLike(withFlow: Boolean = true, register: (String) -> Unit) =
  (if (withFlow) allLanguages else jsLikeLanguages).forEach(register)

val tsParserDefinition = ParserDefinition(JavaScriptSupportLoader.TYPESCRIPT)
val tsxParserDefinition = ParserDefinition(JavaScriptSupportLoader.TYPESCRIPT_JSX)
val jsxParser = IjParser(ParserDefinition(JavaScriptSupportLoader.JSX))
val tsParser = IjParser(tsParserDefinition)
val tsxParser = IjParser(tsxParserDefinition)
val flowParser = IjParser(ParserDefinition(JavaScriptSupportLoader.FLOW_JS))

fun ContributionScope.registerJSExtensions() {
  for (parser in listOf(jsxParser, tsParser, tsxParser, flowParser)) {
    parserDefinition(parser.definition)
  }
}

fun isFlowJs(text: String) = Regex("""\s*(//.*|/\*[\s\S]*?\*/)""").matchAt(text, 0)?.value?.contains(Regex("@flow\\b")) == true

private val commentTokens = JSTokenTypes.entries.filter { it.name.endsWith("_COMMENT") }
private val stringTokens = setOf(JSTokenTypes.STRING_LITERAL, JSTokenTypes.STRING_TEMPLATE_PART, JSTokenTypes.BACKQUOTE)

fun jsTsNodeAspects(type: Any) = when (type) {
  in commentTokens -> "comment"
  in stringTokens -> "string"
  else -> null
}

/**
 * Comment and string checks run first, then keywords and numbers; JSX_TAG, for example, falls
 * through to null.
 */
fun jsNodeHighlighter(type: Any) = jsTsNodeAspects(type) ?: when (type) {
  in JSTokenTypes.KEYWORDS -> "keyword"
  JSTokenTypes.NUMERIC_LITERAL -> "number"
  else -> null
}

class JSSemanticHighlightingMapper : SemanticHighlightingMapper {
  override fun map(kind: String) = when (kind) {
    "class", "interface", "enum", "typeParameter" -> "type"
    "function", "method" -> "function"
    "parameter", "variable", "property" -> kind
    else -> null
  }
}

open class JSCommenter : Commenter {
  override fun syntax(tokenAtCaret: Any?) = CommentSyntax("//", "/*", "*/")
}

class JSXContextCommenter : JSCommenter() {
  /**
   * Inside JSX text or tags there is no line comment and blocks are wrapped in braces. Any other
   * token, null included, gets the plain JavaScript syntax.
   */
  override fun syntax(tokenAtCaret: Any?) =
    if (tokenAtCaret in listOf(JSTokenTypes.JSX_TEXT, JSTokenTypes.JSX_TAG)) CommentSyntax(null, "{/*", "*/}")
    else super.syntax(tokenAtCaret)
}

/**
 * Inserts the closer of a typed opening bracket only before whitespace, a closer or the end of
 * text. "(" typed before "x" gives null, and non-bracket characters hit indexOf -1 and also give
 * null.
 */
val jsTsTypingAssists = TypingAssist { c, text, caret ->
  val next = text.getOrNull(caret) ?: ' '
  ")]}".getOrNull("([{".indexOf(c))?.takeIf { next.isWhitespace() || next in ")]}" }?.toString()
}

// After a digit the dot is a decimal point.
val JsCompletionPopupSpecifics = CompletionPopupSpecifics { text, caret ->
  val before = text.getOrNull(caret - 2) ?: ' '
  // "a." and "f()." open the popup, while "1." does not; a dot at position 0 reads the missing
  // character before it as a space.
  text.getOrNull(caret - 1) == '.' && (before.isJavaIdentifierStart() || before in ")]")
}

val nodeInterpreterKey = SettingKey("javascript.nodeInterpreter", "node")
val packageManagerKey = SettingKey("javascript.packageManager", JsPackageManagerKind.npm)

fun Settings.jsSettings() {
  setting(nodeInterpreterKey) { ui { presentableName = "Node.js interpreter"; group = SettingsGroups.languages } }
  setting(packageManagerKey) { ui { presentableName = "Package manager"; group = SettingsGroups.languages } }
}

/**
 * The package manager comes from the task or else the setting, followed by the command, the
 * optional script and the args, for example yarn, run, build, -w.
 */
private fun npmCommandLine(task: NpmTask) =
  listOf((task.packageManager ?: packageManagerKey.value).name, task.command.name) + listOfNotNull(task.script?.name) + task.args

val npmCommandPresentation: (NpmTask) -> String = { npmCommandLine(it).joinToString(" ") }
val nodeAttachCommandPresentation: (NodeJsAttachTask) -> String = { "attach ${it.host}:${it.port}" }

/**
 * Group 1 is the host before the last colon, empty when absent; group 2 is the port.
 */
private val inspectOption = Regex("""--inspect(?:-brk)?(?:=(?:(.+):)?(\d+))?""")

class NodeAttachToProcessHandler : AttachToProcessHandler {
  override fun attachTask(commandLine: List<String>) = commandLine.takeIf { it.firstOrNull()?.let(::File)?.name == "node" }
    ?.firstNotNullOfOrNull { inspectOption.matchEntire(it) }
    ?.let { NodeJsAttachTask(it.groupValues[1].ifEmpty { "localhost" }, it.groupValues[2].toIntOrNull() ?: 9229) }
}

fun ContributionScope.jsRunWithoutBackend() {
  runWithoutBackend<NodeJsTask>(NodeJsTask.TYPE) {
    // Builds the process but does not start it; a null workingDir keeps the current process's
    // directory.
    ProcessBuilder(listOf(nodeInterpreterKey.value, it.file) + it.args).directory(it.workingDir?.let(::File))
  }
  runWithoutBackend<NpmTask>(NpmTask.TYPE) { ProcessBuilder(npmCommandLine(it)).directory(it.workingDir?.let(::File)) }
}
