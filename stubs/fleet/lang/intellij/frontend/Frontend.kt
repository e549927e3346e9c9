// Host API stand-in.
package fleet.lang.intellij.frontend

import fleet.kernel.plugins.*
import fleet.lang.intellij.common.ParserDefinition

class IjParser(val definition: ParserDefinition)

fun intellijDefaultFrontendMarkupHighlighter(type: Any): String? = null
fun ContributionScope.ijLangCleaner() = record("ijLangCleaner")
