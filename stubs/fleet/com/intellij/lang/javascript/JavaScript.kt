// Host API stand-in.
package fleet.com.intellij.lang.javascript

interface JSLanguageDialect

enum class JavaScriptSupportLoader : JSLanguageDialect { JSX, TYPESCRIPT, TYPESCRIPT_JSX, FLOW_JS }

enum class JSTokenTypes {
  STRING_LITERAL, BACKQUOTE, STRING_TEMPLATE_PART, NUMERIC_LITERAL, JSX_TEXT, JSX_TAG,
  END_OF_LINE_COMMENT, C_STYLE_COMMENT, DOC_COMMENT, XML_STYLE_COMMENT, CONST_KEYWORD;
  /**
   * KEYWORDS holds only CONST_KEYWORD here, unlike IntelliJ, whose JSTokenTypes.KEYWORDS holds
   * every JavaScript keyword.
   */
  companion object { val KEYWORDS = listOf(CONST_KEYWORD) }
}

enum class JSStubElementTypes { STRING_TEMPLATE_EXPRESSION }
