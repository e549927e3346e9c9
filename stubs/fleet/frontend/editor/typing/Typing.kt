// Host API stand-in.
package fleet.frontend.editor.typing

import fleet.kernel.plugins.*

fun interface TypingAssist { fun typed(c: Char, text: String, caret: Int): String? }

fun ContributionScope.typingAssists(id: String, assist: Any) = record("typingAssists", id, assist)
