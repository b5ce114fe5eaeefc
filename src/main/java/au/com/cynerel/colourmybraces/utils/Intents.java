package au.com.cynerel.colourmybraces.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands work to other apps.
 */
public final class Intents {

	private Intents() {
	}

	public static void sendIntentToOpenUrl(Context context, String url) {
		// Throws ActivityNotFoundException when no installed app handles the URI.
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * Lets the person pick an email app to send from, with the message filled in.
	 *
	 * @param text the body, or null for none
	 * @param attachment the attached file, or null for none
	 */
	public static void sendIntentToComposeEmail(Context context, String subject, String text, Uri attachment,
			String... recipients) {
		final Intent intent = new Intent(Intent.ACTION_SEND);
		// The rfc822 type narrows the chooser to email apps rather than every app that takes text.
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, recipients);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		if (text != null) {
			intent.putExtra(Intent.EXTRA_TEXT, text);
		}
		if (attachment != null) {
			intent.putExtra(Intent.EXTRA_STREAM, attachment);
		}
		// Whatever is chosen, the chooser's title is the subject.
		context.startActivity(Intent.createChooser(intent, subject));
	}
}
