// Host API stand-in.
package fleet.frontend.document

import fleet.frontend.language.DetectedLanguage
import fleet.kernel.plugins.*

fun ContributionScope.languageDetector(priority: Int, detect: (String) -> DetectedLanguage?) = record("languageDetector", priority, detect)
