// Host API stand-in.
package fleet.frontend.lang

import fleet.kernel.plugins.*

data class CommentSyntax(val line: String?, val blockStart: String, val blockEnd: String)
fun interface Commenter { fun syntax(tokenAtCaret: Any?): CommentSyntax }
fun interface Indenter { fun indent(previousLine: String, line: String, unit: Int): Int }
fun interface SemanticHighlightingMapper { fun map(kind: String): String? }

fun ContributionScope.parser(id: String, parser: Any) = record("parser", id, parser)
fun ContributionScope.nodeHighlighter(id: String, highlighter: Any) = record("nodeHighlighter", id, highlighter)
fun ContributionScope.frontendMarkup(id: String, highlighter: Any) = record("frontendMarkup", id, highlighter)
fun ContributionScope.indenter(id: String, indenter: Any) = record("indenter", id, indenter)
fun ContributionScope.commenter(id: String, commenter: Any) = record("commenter", id, commenter)
fun ContributionScope.quoteHandlers(id: String, vararg handlers: Any) = record("quoteHandlers", id, handlers.toList())
fun ContributionScope.semanticHighlightingMapper(id: String, mapper: Any) = record("semanticMapper", id, mapper)
fun ContributionScope.nodeAspects(aspects: Any) = record("nodeAspects", aspects)
