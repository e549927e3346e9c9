package fleet.language.javascript

import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.intellij.lang.javascript.JavaScriptSupportLoader
import fleet.frontend.code.completion.CompletionPopupSpecifics
import fleet.frontend.editor.typing.TypingAssist
import fleet.frontend.lang.CommentSyntax
import fleet.frontend.lang.Commenter
import fleet.frontend.lang.SemanticHighlightingMapper
import fleet.kernel.plugins.ContributionScope
import fleet.lang.intellij.common.ParserDefinition
import fleet.lang.intellij.common.parserDefinition
import fleet.lang.intellij.frontend.IjParser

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
    parserDefinition(parser.definition.fileNodeType.language, parser.definition)
  }
}

private val flowHeader = Regex("""\s*(//.*|/\*[\s\S]*?\*/)""")

fun isFlowJs(text: String) = flowHeader.matchAt(text, 0)?.value?.contains(Regex("@flow\\b")) == true

private val commentTokens = JSTokenTypes.entries.filter { it.name.endsWith("_COMMENT") }
private val stringTokens = setOf(JSTokenTypes.STRING_LITERAL, JSTokenTypes.STRING_TEMPLATE_PART, JSTokenTypes.BACKQUOTE)

fun jsNodeHighlighter(type: Any) = when (type) {
  in JSTokenTypes.KEYWORDS -> "keyword"
  in stringTokens -> "string"
  JSTokenTypes.NUMERIC_LITERAL -> "number"
  in commentTokens -> "comment"
  else -> null
}

fun jsTsNodeAspects(type: Any) = when (type) {
  in commentTokens -> "comment"
  in stringTokens -> "string"
  else -> null
}

private val semanticKeys = mapOf("class" to "type", "interface" to "type", "enum" to "type", "typeParameter" to "type.parameter",
                                 "function" to "function", "method" to "function", "parameter" to "parameter",
                                 "variable" to "variable", "property" to "property")

class JSSemanticHighlightingMapper : SemanticHighlightingMapper {
  override fun map(kind: String) = semanticKeys[kind]
}

open class JSCommenter : Commenter {
  override fun syntax(tokenAtCaret: Any?) = CommentSyntax("//", "/*", "*/")
}

class JSXContextCommenter : JSCommenter() {
  override fun syntax(tokenAtCaret: Any?) =
    if (tokenAtCaret == JSTokenTypes.JSX_TEXT || tokenAtCaret == JSTokenTypes.JSX_TAG) CommentSyntax(null, "{/*", "*/}")
    else super.syntax(tokenAtCaret)
}

val jsTsTypingAssists = TypingAssist { c, text, caret ->
  val closer = ")]}".getOrNull("([{".indexOf(c))
  val next = text.getOrNull(caret)
  if (closer != null && (next == null || next.isWhitespace() || next in ")]}")) closer.toString() else null
}

// The popup opens after a member dot, and not after a number's decimal point.
val JsCompletionPopupSpecifics = CompletionPopupSpecifics { text, caret ->
  val before = text.take(caret).removeSuffix(".")
  val word = before.takeLastWhile { it.isJavaIdentifierPart() }
  text.getOrNull(caret - 1) == '.' &&
    if (word.isEmpty()) before.endsWith(")") || before.endsWith("]") else word[0].isJavaIdentifierStart()
}
