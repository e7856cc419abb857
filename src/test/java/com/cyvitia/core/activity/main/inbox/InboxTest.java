package com.cyvitia.core.activity.main.inbox;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvitia.core.PrefKeys;
import com.cyvitia.core.R;
import com.cyvitia.core.ViewIds;
import com.cyvitia.core.activity.main.messages.FragmentMessagesRecipients;
import com.cyvitia.core.application.AppPreferences;
import com.cyvitia.core.application.Application;
import com.cyvitia.core.application.CyvitiaService;
import com.cyvitia.core.datatype.dbmodel.DBNotification;
import com.cyvitia.core.datatype.jsonmodel.PushData;
import com.cyvitia.core.fragment.IntroPagerAdapter;
import com.cyvitia.core.viewholder.ActionViewHolder;
import com.cyvitia.core.viewholder.NotificationHolder;
import com.cyvitia.specialolympicswg2015.activity.main.MultiEventMainActivity;
import com.cyvitia.testsupport.BackendApp;
import com.cyvitia.testsupport.SignIn;
import com.cyvitia.testsupport.StartedService;
import com.cyvitia.testsupport.TestBackend;
import com.cyvitia.testsupport.Ui;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Inbox as a message notification opens it (its tab is hidden otherwise): the conversation,
 * the conversations, the notifications and the outbox, against the backend.
 */
@RunWith(RobolectricTestRunner.class)
// A tall screen, so that a conversation's rows all show at once.
@Config(application = BackendApp.class, qualifiers = "w360dp-h1000dp")
public class InboxTest {

    private ActivityController<MultiEventMainActivity> opened;
    private MultiEventMainActivity main;
    private Store store;

    @Before
    public void logIn() {
        SignIn.asUser("anna@example.com", "secret1");
        store = TestBackend.get().store();
    }

    @After
    public void closeAndStopBackend() {
        // The Inbox leaves the event bus (shared by the tests) when its screen goes.
        if (opened != null) {
            opened.pause().stop().destroy();
        }
        TestBackend.stop();
    }

    /** Taps the status-bar notification of a message in the chat. */
    private void openMessageNotification(String chatId) {
        PushData.Message push = new PushData.Message();
        push.type = PushData.TYPE.message;
        push.chatId = chatId;
        opened = SignIn.openNotification(push);
        main = opened.get();
    }

    /** The Inbox's screen with the tag while it shows. */
    private Fragment shown(String tag) {
        Fragment inbox = main.getSupportFragmentManager().findFragmentByTag("Inbox");
        Fragment f = inbox == null ? null : inbox.getChildFragmentManager().findFragmentByTag(tag);
        return f != null && f.isVisible() ? f : null;
    }

    private Fragment waitFor(final String tag, final String... texts) {
        Ui.idleUntil(tag + " showing " + String.join(", ", texts), () -> {
            Fragment f = shown(tag);
            return f != null && Ui.texts(f.getView()).containsAll(java.util.Arrays.asList(texts));
        });
        return shown(tag);
    }

    private FragmentInboxTabs tabs() {
        return (FragmentInboxTabs) shown(":fragment_inbox_tabs");
    }

    /** The tabs' page, once its list shows all the texts. */
    private ListFragment page(final int position, final String... texts) {
        Ui.idleUntil("page " + position + " showing " + String.join(", ", texts), () -> {
            Fragment f = tabs() == null ? null : ((IntroPagerAdapter) tabs().pager.getAdapter()).findFragment(position);
            return f != null && f.getView() != null && Ui.texts(f.getView()).containsAll(java.util.Arrays.asList(texts));
        });
        return (ListFragment) ((IntroPagerAdapter) tabs().pager.getAdapter()).findFragment(position);
    }

    /** The action bar's up button: back to the Inbox's tabs. */
    private void up() {
        shadowOf(main).clickMenuItem(android.R.id.home);
        Ui.idleUntil("the Inbox's tabs", () -> tabs() != null);
    }

    /** Taps the list row that shows the text. */
    private static View tapRow(ListView list, String text) {
        View row = Ui.find(list, text);
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        return row;
    }

    /** The view holder of the list row the view is in. */
    private static <H> H holder(View view, Class<H> type) {
        while (!type.isInstance(view.getTag(R.id.tag_id_view_holder))) {
            view = (View) view.getParent();
        }
        return type.cast(view.getTag(R.id.tag_id_view_holder));
    }

    /** Types the message and taps send; the service the app starts queues and sends it. */
    private void send(Fragment stream, String message) throws Exception {
        View sendButton = stream.getView().findViewById(ViewIds.buttonSendNow);
        View input = stream.getView().findViewById(ViewIds.editTextMessage);
        // Blank input offers nothing to send.
        Ui.type(input, " \n ");
        assertEquals(View.GONE, sendButton.getVisibility());
        Ui.type(input, message);
        assertEquals(View.VISIBLE, sendButton.getVisibility());
        sendButton.performClick();
        assertEquals("", ((TextView) input).getText().toString());
        assertEquals(CyvitiaService.ACTION_SEND_MESSAGE, StartedService.runNext().getAction());
    }

    private boolean serverHas(String userId, String body) {
        for (JsonObject chat : store.all("chats")) {
            for (JsonObject m : store.messagesOf(chat.get("chatId").getAsString())) {
                if (body.equals(m.get("body").getAsString()) && userId.equals(m.get("userId").getAsString())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void messageNotificationOpensTheInboxWhoseConversationsOpenOneByOne() {
        openMessageNotification("ch1");
        waitFor("fragment_messages_stream");

        // Up leads to the conversations (the notification's page), each shown by its other member.
        up();
        assertEquals(2, tabs().pager.getCurrentItem());
        ListFragment chats = page(2, "Carla Ruiz", "See you at the pool!", "Ben Okafor", "Thanks for the follow");

        tapRow(chats.getListView(), "Ben Okafor");
        waitFor("fragment_messages_stream", "Hi Anna, big fan!", "Thanks for the follow");

        // With the conversations stored, the next notification opens its conversation's messages.
        opened.pause().stop().destroy();
        openMessageNotification("ch1");
        waitFor("fragment_messages_stream", "Good luck in the match today!", "See you at the pool!");
    }

    @Test
    public void messageNotificationOfAChatNotStoredShowsItsMessagesAndTakesAReply() throws Exception {
        openMessageNotification("ch1");
        send(waitFor("fragment_messages_stream", "Good luck in the match today!", "See you at the pool!"),
                "On my way");
        Ui.idleUntil("the reply on the server", () -> serverHas("u1", "On my way"));
    }

    @Test
    public void writesInAConversationAndToANewRecipient() throws Exception {
        openMessageNotification("ch1");
        waitFor("fragment_messages_stream");
        up();
        tapRow(page(2, "Carla Ruiz").getListView(), "Carla Ruiz");
        send(waitFor("fragment_messages_stream", "Good luck in the match today!", "See you at the pool!"),
                "Race you there");
        Ui.idleUntil("the message on the server", () -> serverHas("u1", "Race you there"));
        waitFor("fragment_messages_stream", "Race you there");

        // A new conversation: the chats' menu, then a recipient.
        up();
        shadowOf(main).clickMenuItem(ViewIds.action_write_new_message);
        ListFragment recipients = (ListFragment) waitFor("fragment_message_recipients", "Dan Weiss");
        tapRow(recipients.getListView(), "Dan Weiss");
        send(waitFor("fragment_messages_stream"), "Hi Dan");
        Ui.idleUntil("the new chat on the server", () -> serverHas("u1", "Hi Dan"));
        // The conversation takes the server's id and shows the message as sent.
        final String sending = main.getString(R.string.sending);
        Ui.idleUntil("the sent message", () -> {
            List<String> texts = Ui.texts(shown("fragment_messages_stream").getView());
            return texts.contains("Hi Dan") && !texts.contains(sending);
        });
    }

    @Test
    public void aStoredConversationOpenedOfflineFromTheRecipientsFetchesWhatBenWroteOnceAMessageIsSent() throws Exception {
        openMessageNotification("ch1");
        waitFor("fragment_messages_stream");
        up();
        page(2, "Ben Okafor");
        // Ben writes from his phone; Anna's phone has their conversation stored, none of its messages.
        TestBackend.postAs("u2", "chats", "chatid=ch2&body=Are you free later?");
        shadowOf(main).clickMenuItem(ViewIds.action_write_new_message);
        ListFragment recipients = (ListFragment) waitFor("fragment_message_recipients", "Ben Okafor");

        // Opened by Ben's user id while offline: an empty conversation.
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tapRow(recipients.getListView(), "Ben Okafor");
        Ui.idleUntil("the empty conversation", () -> shown("fragment_messages_stream") != null
                && ((ListFragment) shown("fragment_messages_stream")).getListView().isShown());
        Fragment stream = shown("fragment_messages_stream");
        assertTrue(Ui.texts(((ListFragment) stream).getListView()).isEmpty());

        // Back online, the message sent gives the chat's id, with which its messages are fetched.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        send(stream, "Back online");
        waitFor("fragment_messages_stream", "Are you free later?", "Back online");
    }

    @Test
    public void recipientsTheServerNoLongerListsGoOnARefresh() throws Exception {
        openMessageNotification("ch1");
        waitFor("fragment_messages_stream");
        up();
        shadowOf(main).clickMenuItem(ViewIds.action_write_new_message);
        final Fragment recipients = waitFor("fragment_message_recipients", "Ben Okafor", "Carla Ruiz", "Dan Weiss");
        // Anna stops following Carla; Ben, Carla and Dan stop following her.
        TestBackend.postAs("u1", "users/unfollow", "followeeid=u3");
        for (String user : java.util.Arrays.asList("u2", "u3", "u4")) {
            TestBackend.postAs(user, "users/unfollow", "followeeid=u1");
        }

        final String nobody = main.getString(R.string.no_message_recipients);
        Ui.idleUntil("the refreshed list showing " + nobody, () -> {
            ((FragmentMessagesRecipients) recipients).onRefresh();
            return Ui.texts(recipients.getView()).contains(nobody);
        });
        // Opened again, the list comes from the phone's database.
        up();
        shadowOf(main).clickMenuItem(ViewIds.action_write_new_message);
        assertFalse(Ui.texts(waitFor("fragment_message_recipients", nobody).getView()).contains("Ben Okafor"));
    }

    /** Opens the Inbox's notifications, as the server lists them. */
    private ListView openNotifications() {
        openMessageNotification("ch1");
        waitFor("fragment_messages_stream");
        up();
        Ui.click(tabs().getView(), main.getString(R.string.title_inbox_notifications));
        return notifications();
    }

    /** The notifications' list once it shows all three, its loading done (no "more" row). */
    private ListView notifications() {
        final ListView list = page(0, "Dan Weiss is now following you",
                "Basketball: Hawks v Wolves starts tomorrow", "News: Volunteers thanked").getListView();
        Ui.idleUntil("the whole list", () -> list.getAdapter().getCount() == 3);
        return list;
    }

    /** Waits until the notification's row shows no unread mark. */
    private void waitForRead(final String text) {
        Ui.idleUntil(text + " read", () -> holder(Ui.find(page(0).getListView(), text), NotificationHolder.class)
                .unreadMarkImage.getDrawable() == null);
    }

    @Test
    public void aUserNotificationOpensTheProfileAndTheListFromThePhoneReadsAsReadOnceTapped() {
        tapRow(openNotifications(), "Dan Weiss is now following you");
        Fragment dan = waitFor("fragment_profile", "Dan Weiss");
        Ui.idleUntil("the notification read", () -> DBNotification.loadByCyvitiaId("n-1").isRead());
        // Whom he follows, then who follows Anna: that list names Ben by his user name only, so
        // his profile is fetched first.
        dan.getView().findViewById(R.id.container_counter_2).performClick();
        tapRow(((ListFragment) waitFor("fragment_followees", "Anna Meyer")).getListView(), "Anna Meyer");
        waitFor("fragment_profile", "Anna Meyer").getView().findViewById(R.id.container_counter_1).performClick();
        tapRow(((ListFragment) waitFor("fragment_followers", "Ben Okafor")).getListView(), "Ben Okafor");
        waitFor("fragment_profile", "Ben Okafor");

        // Back, the list comes from the phone's database.
        up();
        ListView list = notifications();
        assertNull(holder(Ui.find(list, "Dan Weiss is now following you"), NotificationHolder.class)
                .unreadMarkImage.getDrawable());
        assertNotNull(holder(Ui.find(list, "News: Volunteers thanked"), NotificationHolder.class)
                .unreadMarkImage.getDrawable());
        tapRow(list, "News: Volunteers thanked");
        waitForRead("News: Volunteers thanked");
    }

    @Test
    public void aNotificationTappedInTheListFromTheServerReadsAsRead() {
        tapRow(openNotifications(), "News: Volunteers thanked");
        waitForRead("News: Volunteers thanked");
    }

    @Test
    public void messageWrittenOfflineWaitsInTheOutboxUntilTheMainScreenOpensWithTheServerBack() throws Exception {
        openMessageNotification("ch1");
        waitFor("fragment_messages_stream");
        up();
        tapRow(page(2, "Carla Ruiz").getListView(), "Carla Ruiz");
        Fragment stream = waitFor("fragment_messages_stream", "See you at the pool!");
        TestBackend.stop();
        send(stream, "Race you there");
        waitFor("fragment_messages_stream", "Race you there", main.getString(R.string.sending));

        up();
        Ui.click(tabs().getView(), main.getString(R.string.title_inbox_outbox));
        final String note = main.getString(R.string.outbox_note);
        final String toCarla = main.getString(R.string.posted_to_fmt, "Carla Ruiz");
        ListFragment outbox = page(1, note, "Race you there", toCarla);

        // The note goes for good.
        holder(Ui.find(outbox.getListView(), note), ActionViewHolder.class).actionView.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Ui.idleUntil("the note gone", () -> !Ui.texts(page(1).getView()).contains(note));
        assertTrue(AppPreferences.getBoolean("hide_outbox_note"));

        // A second message while the outbox is off screen: the outbox shows it on return.
        Ui.click(tabs().getView(), main.getString(R.string.title_inbox_messages));
        tapRow(page(2, "Carla Ruiz").getListView(), "Carla Ruiz");
        send(waitFor("fragment_messages_stream", "Race you there"), "Are you there?");
        waitFor("fragment_messages_stream", "Are you there?");
        up();
        Ui.click(tabs().getView(), main.getString(R.string.title_inbox_outbox));
        outbox = page(1, "Race you there", "Are you there?");
        assertFalse(Ui.texts(outbox.getView()).contains(note));

        // The server is back (afresh, so it knows anna under a new session); the next start of the
        // main screen sends what waits.
        TestBackend.start();
        store = TestBackend.get().store();
        Application.getPreferences().put(PrefKeys.ACCESS_TOKEN, store.session("u1").get("token").getAsString()).commit();
        opened.pause().stop().destroy();
        opened = Robolectric.buildActivity(MultiEventMainActivity.class).setup();
        assertEquals(CyvitiaService.ACTION_SYNC, StartedService.runNext().getAction());
        assertTrue(serverHas("u1", "Race you there") && serverHas("u1", "Are you there?"));
    }
}
