// Host API stand-in.
package fleet.schema.frontend.api

import fleet.kernel.plugins.*

fun interface SchemaCompletionProvider { fun variants(task: Map<String, String>): List<String> }

fun ContributionScope.schemaCompletion(type: Any, provider: () -> SchemaCompletionProvider) = record("schemaCompletion", type, provider)
