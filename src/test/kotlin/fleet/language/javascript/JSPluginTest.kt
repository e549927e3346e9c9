/*
 * Loads the plugin into a recording ContributionScope and checks each contribution by pulling it
 * back out by kind and running it on small inputs. Some tests index registrations by position, so
 * they depend on registration order. Tests that change global setting keys set them back
 * afterwards. Each instance gets its own scope and temporary directory.
 */
package fleet.language.javascript

import fleet.com.intellij.lang.javascript.JSTokenTypes.*
import fleet.com.intellij.lang.javascript.JavaScriptSupportLoader.*
import fleet.com.intellij.lang.javascript.ecmascript6.parsing.*
import fleet.com.intellij.lang.javascript.flow.psi.*
import fleet.com.intellij.lang.javascript.parsing.JSParsingContextUtil.PARSER_FACTORY_KEY
import fleet.frontend.code.completion.*
import fleet.frontend.debug.*
import fleet.frontend.editor.typing.*
import fleet.frontend.lang.*
import fleet.frontend.language.*
import fleet.frontend.run.api.*
import fleet.frontend.run.api.terminal.*
import fleet.javascript.protocol.*
import fleet.kernel.plugins.*
import fleet.lang.intellij.common.*
import fleet.language.javascript.node.*
import fleet.schema.frontend.api.*
import kotlin.test.*

class JSPluginTest {
  val scope = loadPlugin(JSPlugin())
  val dir = kotlin.io.path.createTempDirectory().toFile()

  // Takes the first entry of the kind whose first argument equals key and casts its second
  // argument unchecked; no match throws.
  fun <T> registered(kind: String, key: Any?) = scope[kind].first { it[0] == key }[1] as T

  @Test fun fileTypesAndFlowDetection() {
    val files = mapOf("a.mts" to "", "c.js" to "\n/* @flow */", "d.js" to "// @noflow", "e.js" to "a // @flow")
    // Expected results: .mts maps to TypeScript, and a first comment holding @flow after only
    // whitespace gives Flow. @noflow, or code before the comment, stays JavaScript.
    assertEquals(listOf(tsId, flowId, jsId, jsId), files.map { scope.languageOf(it.key, it.value)?.languageId })
  }

  @Test fun eachDialectsBuilderMakesItsParser() {
    val parsers = listOf(TYPESCRIPT, TYPESCRIPT_JSX, FLOW_JS).map {
      // Each dialect's customizer must store a parser factory under PARSER_FACTORY_KEY, or !!
      // throws; the factory is then applied to the same builder.
      PsiBuilder().also(registered("psiBuilderCustomizer", it)).run { getUserData(PARSER_FACTORY_KEY)!!.apply(this) }
    }
    assertEquals(listOf(TYPESCRIPT, TYPESCRIPT_JSX, null), parsers.map { (it as? TypeScriptParser)?.dialect })
    assertIs<FlowJSParser>(parsers[2])
  }

  @Test fun highlighting() {
    val tokens = listOf(CONST_KEYWORD, BACKQUOTE, NUMERIC_LITERAL, DOC_COMMENT, JSX_TAG)
    assertEquals(listOf("keyword", "string", "number", "comment", null), tokens.map(registered("nodeHighlighter", tsId)))
    assertEquals("string", (scope["nodeAspects"][0][0] as (Any) -> String?)(BACKQUOTE))
    assertEquals("type", registered<SemanticHighlightingMapper>("semanticMapper", jsId).map("enum"))
  }

  @Test fun indentation() {
    // Base indent 2 plus two open brackets times 2 gives 6; a leading "}" takes one unit off,
    // giving 4.
    assertEquals(listOf(6, 4), listOf("b", "}").map { registered<Indenter>("indenter", tsId).indent("  f(a, {", it, 2) })
  }

  @Test fun commenting() {
    assertEquals(CommentSyntax(null, "{/*", "*/}"), registered<Commenter>("commenter", tsxId).syntax(JSX_TEXT))
    // A Flow file gets "//" even on a JSX tag, unlike the TSX commenter above.
    assertEquals("//", registered<Commenter>("commenter", flowId).syntax(JSX_TAG).line)
  }

  @Test fun typingAndCompletionPopup() {
    assertEquals(listOf("]", null), listOf("[", "(x").map { registered<TypingAssist>("typingAssists", jsId).typed(it[0], it, 1) })
    val popup = scope["completionPopup"][0][1] as CompletionPopupSpecifics
    // Index 0 is the first completionPopup registration; "1." stays closed because a digit comes
    // before the dot.
    assertEquals(listOf(true, true, false), listOf("a.", "f().", "1.").map { popup.autoPopup(it, it.length) })
  }

  @Test fun snippets() {
    assertEquals("console.log($1);", registered<() -> Map<String, String>>("snippets", flowId)()["log"])
  }

  @Test fun registrationsOnlyTheHostActsOn() {
    val kinds = listOf("formatter", "quoteHandlers", fleet.frontend.ui.editor.LanguageBreakpointSupport, "configurator")
    // Counts registrations per kind, so any added or removed registration of these kinds changes
    // the expected numbers.
    assertEquals(listOf(1, 6, 6, 5), kinds.map { scope[it].size })
  }

  @Test fun taskSchemasAndCompletions() {
    assertEquals(listOf("command", "script", "packageManager", "args", "workingDir"), (scope["task"][3][0] as TaskSpec).fields)
    fun variants() = scope["schemaCompletion"].map { (it[1] as () -> SchemaCompletionProvider)().variants(mapOf("workingDir" to "$dir")) }
    // Taken before package.json exists, so it must be empty and adds nothing to the expected list
    // below.
    val none = variants()[2]
    dir.resolve("package.json").writeText("""{"scripts": {"build": "tsc"}}""")
    // Each provider's first variant, in order: npm command, package manager, the new build script,
    // browser.
    assertEquals(listOf("install", "npm", "build", "chrome"), none + variants().map { it[0] })
  }

  @Test fun runAnything() {
    val (npm, attach) = scope["runAnything"].map { it[1] as (Any) -> String }
    assertEquals("yarn run build -w", npm(NpmTask(NpmCommandName("run"), NpmScripts("build"), JsPackageManagerKind.yarn, listOf("-w"))))
    assertEquals("attach a:1", attach(NodeJsAttachTask("a", 1)))
  }

  @Test fun attachToNode() {
    val attach = registered<AttachToProcessHandler>("attachHandler", nodeDebuggerId)
    assertEquals(listOf(NodeJsAttachTask("0.0.0.0", 1), NodeJsAttachTask(), null),
                 listOf("/bin/node --inspect-brk=0.0.0.0:1", "node --inspect", "node a").map { attach.attachTask(it.split(" ")) })
  }

  @Test fun terminalPath() {
    val preprocessor = (scope[RunTerminalPreprocessorEntity][0][0] as Map<*, *>).values.single() as TerminalPreprocessor
    fun path() = mutableMapOf("PATH" to "/").also { preprocessor.preprocess("$dir", it) }["PATH"]
    val noBin = path()
    dir.resolve("node_modules/.bin").mkdirs()
    val on = path()
    addNodeModulesToPathKey.value = false
    // The expected ":" is the Unix path separator. Without node_modules/.bin, PATH is untouched,
    // and turning the setting off stops the prepend.
    assertEquals(listOf("/", "$dir/node_modules/.bin:/", "/"), listOf(noBin, on, path()))
    addNodeModulesToPathKey.value = true
  }

  @Test fun toolchainVersions() {
    assertEquals(listOf("node", "20.20.2"), scope["toolchain"][0].let { listOf(it[0], (it[1] as (String) -> String?)("v20.20.2\n")) })
  }

  @Test fun commandLinesWithoutBackend() {
    val (node, npm) = scope["runWithoutBackend"].map { it[1] as (Any) -> ProcessBuilder }
    packageManagerKey.value = JsPackageManagerKind.pnpm
    val processes = listOf(node(NodeJsTask("a", listOf("-v"), "$dir")), npm(NpmTask(NpmCommandName("test"))))
    packageManagerKey.value = JsPackageManagerKind.npm
    // Both processes were built while pnpm was set. The default interpreter setting supplies
    // "node", and the Node task's directory comes last.
    assertEquals(listOf("node", "a", "-v", "pnpm", "test", "$dir"), processes.flatMap { it.command() } + processes[0].directory().path)
  }
}
