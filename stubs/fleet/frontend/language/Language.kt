// Host API stand-in.
package fleet.frontend.language

import fleet.common.language.FileNameMatcher
import fleet.kernel.plugins.*

data class DetectedLanguage(val mediaType: String, val languageId: String)

fun ContributionScope.registerMediaType(matchers: Array<FileNameMatcher.Extension>, vararg mediaType: Any) = record("mediaType", matchers, *mediaType)

fun ContributionScope.languageOf(fileName: String, text: String) =
  this["languageDetector"].firstNotNullOfOrNull { (it[1] as (String) -> DetectedLanguage?)(text) }
    ?: this["mediaType"].firstOrNull { type -> (type[0] as Array<FileNameMatcher.Extension>).any { it.matches(fileName) } }
      ?.let { DetectedLanguage(it[1] as String, it[2] as String) }
