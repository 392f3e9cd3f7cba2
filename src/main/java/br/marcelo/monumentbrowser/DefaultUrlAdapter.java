/*
 * Implements MonumentWebView.UrlAdapter without declaring any members of its own.
 */
package br.marcelo.monumentbrowser;

public final class DefaultUrlAdapter implements MonumentWebView.UrlAdapter {
}
