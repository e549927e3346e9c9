/*
 * Registers JavaScript, JSX, TypeScript, TSX and Flow as editor languages, and wires parsing,
 * highlighting, formatting, editing aids, run tasks and debugging for them. All of the work
 * happens inside JSPlugin.load. It first creates media types that link file extensions to language
 * ids. It then attaches services to those ids or media types. HTML shares several of these
 * services: typing assists, quote handlers and breakpoints. Flow has no file extension, so a Flow
 * file is only recognised by the language detector registered near the end.
 */
package fleet.language.javascript

import fleet.com.intellij.lang.javascript.JSLanguageDialect
import fleet.com.intellij.lang.javascript.JSStubElementTypes
import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.intellij.lang.javascript.JavaScriptSupportLoader
import fleet.com.intellij.lang.javascript.ecmascript6.parsing.TypeScriptParser
import fleet.com.intellij.lang.javascript.flow.psi.FlowJSParser
import fleet.com.intellij.lang.javascript.parsing.JSParsingContextUtil
import fleet.common.language.FileNameMatcher
import fleet.frontend.code.completion.installCompletionPopupSpecifics
import fleet.frontend.code.formatter.api.fleetFormatterApiFormatterAdapter
import fleet.frontend.code.formatter.api.registerFleetFrontendFormatter
import fleet.frontend.code.snippets.readSnippetsFromToml
import fleet.frontend.code.snippets.snippets
import fleet.frontend.debug.attachToProcessHandler
import fleet.frontend.document.languageDetector
import fleet.frontend.editor.typing.typingAssists
import fleet.frontend.icons.IconKeys
import fleet.frontend.lang.commenter
import fleet.frontend.lang.frontendMarkup
import fleet.frontend.lang.indenter
import fleet.frontend.lang.semanticHighlightingMapper
import fleet.frontend.lang.nodeAspects
import fleet.frontend.lang.nodeHighlighter
import fleet.frontend.lang.parser
import fleet.frontend.lang.quoteHandlers
import fleet.frontend.lang.quoteHandler.MultilineLiteralWithQuoteTokensAstQuoteHandler
import fleet.frontend.lang.quoteHandler.PlainTextQuoteHandlerInASTToken
import fleet.frontend.lang.quoteHandler.SingleTokenAstQuoteHandler
import fleet.frontend.language.DetectedLanguage
import fleet.frontend.language.registerMediaType
import fleet.frontend.run.api.defineSchemaByClass
import fleet.frontend.run.api.runAnythingPresentation
import fleet.frontend.run.api.runTasks
import fleet.frontend.run.api.terminal.RunTerminalPreprocessorEntity
import fleet.frontend.settings.SettingsGroups
import fleet.frontend.settings.settings
import fleet.frontend.ui.editor.LanguageBreakpointSupport
import fleet.javascript.protocol.BrowserTask
import fleet.javascript.protocol.JestTask
import fleet.javascript.protocol.MochaTask
import fleet.javascript.protocol.NodeJsAttachTask
import fleet.javascript.protocol.NodeJsTask
import fleet.javascript.protocol.NpmTask
import fleet.javascript.protocol.VitestTask
import fleet.javascript.protocol.nodeDebuggerId
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.Plugin
import fleet.kernel.plugins.PluginScope
import fleet.kernel.plugins.worker
import fleet.lang.intellij.common.psiBuilderCustomizer
import fleet.lang.intellij.frontend.ijLangCleaner
import fleet.lang.intellij.frontend.intellijDefaultFrontendMarkupHighlighter
import fleet.language.javascript.formater.JsIndenter
import fleet.language.javascript.node.BrowserKindCompletionProvider
import fleet.language.javascript.node.JsPackageManagerKindCompletionProvider
import fleet.language.javascript.node.NodeModulesTerminalPreprocessor
import fleet.language.javascript.node.NpmCommandCompletionProvider
import fleet.language.javascript.node.NpmScriptsCompletionProvider
import fleet.language.javascript.node.addNodeModulesToPathKey
import fleet.language.javascript.node.addRemoveSettings
import fleet.language.javascript.node.jsToolchainDescriptors
import fleet.language.xml.XmlQuoteHandler
import fleet.language.xml.htmlId
import fleet.language.xml.htmlNodeHighlighter
import fleet.plugins.javascript.common.JAVASCRIPT_CONFIGURATOR_ID
import fleet.plugins.javascript.common.JAVASCRIPT_MEDIA_TYPE
import fleet.plugins.javascript.common.JAVASCRIPT_REACT_MEDIA_TYPE
import fleet.plugins.javascript.common.FLOW_MEDIA_TYPE
import fleet.plugins.javascript.common.TYPESCRIPT_MEDIA_TYPE
import fleet.plugins.javascript.common.TYPESCRIPT_REACT_MEDIA_TYPE
import fleet.plugins.smartMode.common.AdhocProjectConfiguration
import fleet.plugins.smartMode.common.adhocProjectConfigurator
import fleet.schema.frontend.api.schemaCompletion
import fleet.javascript.protocol.BrowserKind
import fleet.javascript.protocol.JsPackageManagerKind
import fleet.javascript.protocol.NpmScripts
import fleet.javascript.protocol.NpmCommandName
import java.util.function.Function

/**
 * Plugin with a Unit state type, identified by its own companion object so other code can look it
 * up by that key.
 */
class JSPlugin : Plugin<Unit> {
  /**
   * Runs once when the plugin loads and registers every contribution in sequence; it returns
   * nothing and keeps no state of its own.
   */
  override fun ContributionScope.load(pluginScope: PluginScope) {
    ijLangCleaner()
    registerJSExtensions()
    // Files ending in js, cjs, mjs or es6 all map to the JavaScript media type and to the jsId
    // language.
    registerMediaType(arrayOf(FileNameMatcher.Extension("js"),
                              FileNameMatcher.Extension("cjs"),
                              FileNameMatcher.Extension("mjs"),
                              FileNameMatcher.Extension("es6")),
                      JAVASCRIPT_MEDIA_TYPE, jsId,
                      IconKeys.FileTypes.javascript, "JavaScript", "javascript")

    // The empty extension list means no file name selects Flow; only the detector registered below
    // assigns this media type.
    registerMediaType(emptyArray(),
                      FLOW_MEDIA_TYPE, flowId,
                      IconKeys.FileTypes.javascript, "Flow JS", "flowjs")

    registerMediaType(arrayOf(FileNameMatcher.Extension("jsx")),
                      JAVASCRIPT_REACT_MEDIA_TYPE, jsxId,
                      IconKeys.FileTypes.react, "JavaScript React", "jsx")

    // Besides ts, the extensions ats, cts and mts are also treated as TypeScript.
    registerMediaType(arrayOf(FileNameMatcher.Extension("ts"),
                              FileNameMatcher.Extension("ats"),
                              FileNameMatcher.Extension("cts"),
                              FileNameMatcher.Extension("mts")),
                      TYPESCRIPT_MEDIA_TYPE, tsId,
                      IconKeys.FileTypes.typescript, "TypeScript", "typescript")

    registerMediaType(arrayOf(FileNameMatcher.Extension("tsx")),
                      TYPESCRIPT_REACT_MEDIA_TYPE, tsxId,
                      IconKeys.FileTypes.react, "TypeScript React", "tsx")

    // Plain JavaScript files use the same parser as JSX, so one grammar covers both ids.
    parser(jsId, jsxParser)
    parser(jsxId, jsxParser)
    parser(tsId, tsParser)
    parser(tsxId, tsxParser)
    parser(flowId, flowParser)

    // One completion popup behaviour is applied to every language in allLanguages.
    installCompletionPopupSpecifics(allLanguages, JsCompletionPopupSpecifics)

    // Stores a factory in each Flow PSI builder's user data under PARSER_FACTORY_KEY, so that
    // parsing a Flow file constructs FlowJSParser over that builder.
    psiBuilderCustomizer(JavaScriptSupportLoader.FLOW_JS) {
      it.putUserData(JSParsingContextUtil.PARSER_FACTORY_KEY, Function { b ->
        FlowJSParser(b)
      })
    }
    psiBuilderCustomizer(JavaScriptSupportLoader.TYPESCRIPT) {
      // The dialect is read from the parser definition's file node type inside the customizer. The
      // cast throws if that language is not a JSLanguageDialect.
      val dialect = tsParserDefinition.fileNodeType.language as JSLanguageDialect
      it.putUserData(JSParsingContextUtil.PARSER_FACTORY_KEY, Function { b ->
        TypeScriptParser(dialect, b)
      })
    }
    // Same as the TypeScript customizer, but the dialect comes from the TSX parser definition, so
    // TSX files are parsed with the TSX dialect.
    psiBuilderCustomizer(JavaScriptSupportLoader.TYPESCRIPT_JSX) {
      val dialect = tsxParserDefinition.fileNodeType.language as JSLanguageDialect
      it.putUserData(JSParsingContextUtil.PARSER_FACTORY_KEY, Function { b ->
        TypeScriptParser(dialect, b)
      })
    }

    // Each JS-like language gets both the JavaScript and the HTML node highlighter, plus the
    // default markup highlighter.
    registerForJSLike { id ->
      nodeHighlighter(id, ::jsNodeHighlighter)
      nodeHighlighter(id, ::htmlNodeHighlighter)

      frontendMarkup(id, ::intellijDefaultFrontendMarkupHighlighter)
    }

    // The indenter is registered through the false variant of registerForJSLike, unlike the
    // highlighter and semantic mapper blocks.
    registerForJSLike(false) { id ->
      indenter(id, JsIndenter)
    }

    // One formatter adapter serves all languages in jsLikeLanguages.
    registerFleetFrontendFormatter(jsLikeLanguages, true, fleetFormatterApiFormatterAdapter())

    // The four non-Flow languages use the JSX-aware commenter; Flow is given the plain JSCommenter
    // on the next line.
    for (id in arrayOf(jsId, jsxId, tsId, tsxId)) {
      commenter(id, JSXContextCommenter())
    }

    commenter(flowId, JSCommenter())

    // HTML is included here, so HTML documents get the same typing assists as the script
    // languages.
    for (id in arrayOf(jsId, jsxId, tsId, tsxId, flowId, htmlId)) {
      typingAssists(id, jsTsTypingAssists)
    }
    // Per language, quotes pair in these cases: double and single quotes inside string literal
    // tokens, backquotes around template expressions, and XML attribute quotes. Inside template
    // text parts and all comment token kinds, quotes are treated as plain text.
    for (languageId in arrayOf(jsId, jsxId, tsId, tsxId, flowId, htmlId)) {
      quoteHandlers(languageId,
        SingleTokenAstQuoteHandler(JSTokenTypes.STRING_LITERAL, "\""),
        SingleTokenAstQuoteHandler(JSTokenTypes.STRING_LITERAL, "'"),
        MultilineLiteralWithQuoteTokensAstQuoteHandler(JSStubElementTypes.STRING_TEMPLATE_EXPRESSION, JSTokenTypes.BACKQUOTE, JSTokenTypes.BACKQUOTE),
        XmlQuoteHandler(),
        PlainTextQuoteHandlerInASTToken(listOf(JSTokenTypes.STRING_TEMPLATE_PART,
                                               JSTokenTypes.END_OF_LINE_COMMENT,
                                               JSTokenTypes.C_STYLE_COMMENT,
                                               JSTokenTypes.DOC_COMMENT,
                                               JSTokenTypes.XML_STYLE_COMMENT))
      )
    }

    // JSX and Flow share the JavaScript snippet set
    snippets(jsId) { readSnippetsFromToml(JSCommenter::class.java.module.getResourceAsStream("snippets/js/js.toml")) }
    // The TOML file is loaded from the module that contains JSCommenter. getResourceAsStream
    // returns null if the resource is absent. No snippet set is registered here for the TypeScript
    // ids.
    snippets(jsxId) { readSnippetsFromToml(JSCommenter::class.java.module.getResourceAsStream("snippets/js/js.toml")) }
    snippets(flowId) { readSnippetsFromToml(JSCommenter::class.java.module.getResourceAsStream("snippets/js/js.toml")) }

    // A single configuration object is shared by all five script media types; HTML gets none.
    val configurator = AdhocProjectConfiguration(JAVASCRIPT_CONFIGURATOR_ID, "intellij")
    adhocProjectConfigurator(JAVASCRIPT_MEDIA_TYPE) { configurator }
    adhocProjectConfigurator(JAVASCRIPT_REACT_MEDIA_TYPE) { configurator }
    adhocProjectConfigurator(TYPESCRIPT_MEDIA_TYPE) { configurator }
    adhocProjectConfigurator(TYPESCRIPT_REACT_MEDIA_TYPE) { configurator }
    adhocProjectConfigurator(FLOW_MEDIA_TYPE) { configurator }

    // Each schema value type gets its own completion provider for run configuration fields.
    schemaCompletion(NpmCommandName) { NpmCommandCompletionProvider }
    schemaCompletion(JsPackageManagerKind) { JsPackageManagerKindCompletionProvider }
    schemaCompletion(NpmScripts) { NpmScriptsCompletionProvider }
    schemaCompletion(BrowserKind) { BrowserKindCompletionProvider }

    // A single node aspects function is registered, not tied to any language id.
    nodeAspects(::jsTsNodeAspects)

    registerForJSLike { id ->
      semanticHighlightingMapper(id, JSSemanticHighlightingMapper())
    }

    // Puts the node_modules/.bin PATH toggle in the terminal settings group, then adds the
    // remaining JavaScript settings through jsSettings.
    settings {
      setting(addNodeModulesToPathKey) {
        ui {
          presentableName = "Add 'node_modules/.bin' to PATH"
          group = SettingsGroups.terminal
        }
      }

      jsSettings()
    }

    runTasks {
      // Each run task type gets an icon and a schema built from its serializer. The string lambda
      // supplies the schema's description.
      task(NodeJsTask.TYPE) {
        icon = IconKeys.FileTypes.nodejs
        schemaBuilder {
          defineSchemaByClass(NodeJsTask.serializer()) { "Node.js configuration" }
        }
      }
      task(BrowserTask.TYPE) {
        icon = IconKeys.FileTypes.html
        schemaBuilder {
          defineSchemaByClass(BrowserTask.serializer()) { "Browser configuration" }
        }
      }
      task(NodeJsAttachTask.TYPE) {
        icon = IconKeys.FileTypes.nodejs
        schemaBuilder {
          defineSchemaByClass(NodeJsAttachTask.serializer()) { "Attach to Node.js process" }
        }
      }
      task(NpmTask.TYPE) {
        icon = IconKeys.FileTypes.npm
        schemaBuilder {
          defineSchemaByClass(NpmTask.serializer()) { "npm configuration" }
        }
      }
      // The three test runner tasks pass no description lambda, unlike the four tasks above.
      // Vitest reuses the Jest icon.
      task(JestTask.TYPE) {
        icon = IconKeys.FileTypes.jest
        schemaBuilder {
          defineSchemaByClass(JestTask.serializer())
        }
      }
      task(VitestTask.TYPE) {
        icon = IconKeys.FileTypes.jest
        schemaBuilder {
          defineSchemaByClass(VitestTask.serializer())
        }
      }
      task(MochaTask.TYPE) {
        icon = IconKeys.FileTypes.mocha
        schemaBuilder {
          defineSchemaByClass(MochaTask.serializer())
        }
      }
    }

    // Only npm and Node.js attach tasks get a custom Run Anything presentation.
    runAnythingPresentation(NpmTask.TYPE, npmCommandPresentation)
    runAnythingPresentation(NodeJsAttachTask.TYPE, nodeAttachCommandPresentation)

    // Creates one breakpoint support entity per language id, six in total including HTML.
    for (id in arrayOf(jsId, jsxId, tsId, tsxId, flowId, htmlId)) {
      new(LanguageBreakpointSupport) {
        it[LanguageBreakpointSupport.languageIdAttr] = id
      }
    }

    // Returns Flow only when isFlowJs accepts the file. For any other file it returns null, so the
    // decision is left to other detectors.
    languageDetector(-1) { file ->
      if (isFlowJs(file)) {
        DetectedLanguage(FLOW_MEDIA_TYPE, flowId)
      }
      else null
    }

    // Handles attach requests for the Node debugger id.
    attachToProcessHandler(nodeDebuggerId, NodeAttachToProcessHandler())

    // Adds a terminal preprocessor entity that wraps a NodeModulesTerminalPreprocessor.
    new(RunTerminalPreprocessorEntity) {
      it[RunTerminalPreprocessorEntity.preprocessorAttr] = NodeModulesTerminalPreprocessor()
    }
    jsToolchainDescriptors()
    // addRemoveSettings runs as a worker started from this contribution scope, not as a one-off
    // call during load.
    worker(::addRemoveSettings)
    jsRunWithoutBackend()
  }

  /**
   * The companion object is the plugin's key, which key below returns.
   */
  companion object : Plugin.Key<Unit>

  override val key: Plugin.Key<Unit> = JSPlugin
}
