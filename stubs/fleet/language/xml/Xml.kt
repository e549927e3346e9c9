// Host API stand-in.
package fleet.language.xml

const val htmlId = "html"

class XmlQuoteHandler

fun htmlNodeHighlighter(type: Any): String? = null
