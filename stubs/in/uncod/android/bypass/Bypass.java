/*
 * Stand-in for Bypass (in.uncod.android.bypass.Bypass, a native markdown renderer; not served). The
 * markdown is rendered to HTML by org.commonmark and turned into styled text by android.text.Html.
 */
package in.uncod.android.bypass;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;

import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

public class Bypass {

	private final Parser parser = Parser.builder().build();
	private final HtmlRenderer renderer = HtmlRenderer.builder().build();

	public Bypass(Context context) {
	}

	/** The markdown as styled text, without trailing blank lines; null gives empty text. */
	public CharSequence markdownToSpannable(String markdown) {
		if (markdown == null) {
			return "";
		}
		final String html = renderer.render(parser.parse(markdown));
		final SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
		int end = text.length();
		while (end > 0 && Character.isWhitespace(text.charAt(end - 1))) {
			end--;
		}
		text.delete(end, text.length());
		return text;
	}
}
