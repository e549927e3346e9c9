// Host API stand-in.
package fleet.com.intellij.lang.javascript

class JSLanguageDialect(val id: String)

object JavaScriptSupportLoader {
  val JSX = JSLanguageDialect("JSX")
  val TYPESCRIPT = JSLanguageDialect("TypeScript")
  val TYPESCRIPT_JSX = JSLanguageDialect("TypeScript JSX")
  val FLOW_JS = JSLanguageDialect("Flow JS")
}

enum class JSTokenTypes {
  STRING_LITERAL, BACKQUOTE, STRING_TEMPLATE_PART, NUMERIC_LITERAL, JSX_TEXT, JSX_TAG,
  END_OF_LINE_COMMENT, C_STYLE_COMMENT, DOC_COMMENT, XML_STYLE_COMMENT, FUNCTION_KEYWORD, CONST_KEYWORD, RETURN_KEYWORD;
  companion object { val KEYWORDS = entries.filter { it.name.endsWith("_KEYWORD") } }
}

enum class JSStubElementTypes { STRING_TEMPLATE_EXPRESSION }
