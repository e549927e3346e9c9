// Host API stand-in.
package fleet.frontend.code.completion

import fleet.kernel.plugins.*

fun interface CompletionPopupSpecifics { fun autoPopup(text: String, caret: Int): Boolean }

fun ContributionScope.installCompletionPopupSpecifics(ids: List<String>, specifics: Any) = record("completionPopup", ids, specifics)
