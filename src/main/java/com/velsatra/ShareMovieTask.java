/*
 * Builds an SMS text about the movie now selected in the cover flow and opens a compose screen
 * with it. It reads the feed item at the cover flow's position, strips a list number from the
 * title, and then shortens the movie link and a store link. If either shortening returns null, it
 * shows a network-error toast on the UI thread and opens nothing.
 */
package com.velsatra;

import android.content.Intent;

import com.valtanor.ext.feed.FeedItem;
import com.valtanor.net.UrlShortener;

import java.net.MalformedURLException;
import java.net.URL;

final class ShareMovieTask implements Runnable {
    private ShareMovieClickListener owner;

    ShareMovieTask(ShareMovieClickListener owner) {
        this.owner = owner;
    }

    public final void run() {
        // The position is read before taking the lock, so the item fetched is the one at this
        // moment's position.
        int selected = this.owner.owner.listener.owner.coverFlow.getCurrentPosition();
        StringBuilder message = new StringBuilder();
        FeedItem movie;
        // The list is read under coverAdapter so that the index and the list it points into come from
        // the same state.
        synchronized (this.owner.owner.listener.owner.coverAdapter) {
            // feedEntries is indexed by the current feed type's ordinal, so each feed type keeps
            // its own item list.
            movie = (FeedItem) this.owner.owner.listener.owner.feedEntries[this.owner.owner.listener.owner.feedType.ordinal()].items.get(selected);
        }

        String title = movie.getTitle();
        char[] prefix = new char[2];
        // Copies at most two characters. For a one-character title, prefix[1] stays '\0' and the
        // title is kept whole.
        title.getChars(0, Math.min(2, title.length()), prefix, 0);
        // Drop a leading list number such as "1. "
        if (prefix[1] == '.' && title.length() >= 3) {
            // Cuts three characters: digit, dot and space. For example, "3. Heat" becomes "Heat".
            title = title.substring(3);
        }

        message.append("Check out this movie:").append(title);
        message.append("\n");
        // A null result is taken as a network failure. The message built so far is then dropped
        // and only the toast appears.
        URL url = UrlShortener.shorten(movie.getLink());
        if (url == null) {
            this.owner.owner.listener.owner.runOnUiThread(() -> this.owner.owner.listener.owner.toaster.showToast("Network error. Please retry...."));
        } else {
            message.append(url).append("\nSent via: Tamaturaz");
            String marketLink;
            try {
                marketLink = "https://market.android.com/details?id=com.tamaturaz";
                // The second shortening replaces url, so the store link's short form is what gets
                // appended below.
                url = UrlShortener.shorten(new URL(marketLink));
                if (url == null) {
                    this.owner.owner.listener.owner.runOnUiThread(() -> this.owner.owner.listener.owner.toaster.showToast("Network error. Please retry...."));
                    return;
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            message.append("\n");
            message.append(url);
            // A VIEW intent with the sms MIME type and an "sms_body" extra opens an SMS compose
            // screen with the text filled in.
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.putExtra("sms_body", message.toString());
            intent.setType("vnd.android-dir/mms-sms");
            this.owner.owner.listener.owner.startActivity(intent);
        }
    }
}
