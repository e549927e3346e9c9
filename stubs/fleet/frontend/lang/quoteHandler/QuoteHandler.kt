// Host API stand-in.
package fleet.frontend.lang.quoteHandler

class SingleTokenAstQuoteHandler(val tokenType: Any, val quote: String)
class MultilineLiteralWithQuoteTokensAstQuoteHandler(val literalType: Any, val openingQuote: Any, val closingQuote: Any)
class PlainTextQuoteHandlerInASTToken(val tokenTypes: List<Any>)
