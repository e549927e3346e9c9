/*
 * Shared configurator id and media-type strings for JavaScript, JSX, TypeScript, TSX and Flow
 * files.
 */
package fleet.plugins.javascript.common

const val JAVASCRIPT_CONFIGURATOR_ID = "javascript"
const val JAVASCRIPT_MEDIA_TYPE = "text/javascript"
const val JAVASCRIPT_REACT_MEDIA_TYPE = "text/jsx"
const val TYPESCRIPT_MEDIA_TYPE = "text/typescript"
const val TYPESCRIPT_REACT_MEDIA_TYPE = "text/tsx"
const val FLOW_MEDIA_TYPE = "text/flow"
