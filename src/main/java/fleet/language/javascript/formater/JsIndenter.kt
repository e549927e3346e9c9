/*
 * Indents a line by the previous line's leading whitespace plus one unit per bracket left open
 * there, one unit less if the line starts with a closer.
 */
package fleet.language.javascript.formater

import fleet.frontend.lang.Indenter

object JsIndenter : Indenter {
  override fun indent(previousLine: String, line: String, unit: Int): Int {
    var open = 0
    for (c in previousLine) if (c in "([{") open++ else if (c in ")]}" && open > 0) open--
    if (line.trimStart().let { it.isNotEmpty() && it[0] in ")]}" }) open--
    return maxOf(0, previousLine.length - previousLine.trimStart().length + open * unit)
  }
}
