/*
 * Drives the image-sharing screens end to end under Robolectric against a local CigServiceServer,
 * starting from app launch through Host and checking both what the screens show and what the
 * server recorded. setUp gives each test a new server holding only the ME account, publishes its
 * address in the cig.server property, clears the ShareManager singleton and points CigPreferences
 * at the application's shared preferences. Helpers build on each other: openTop, typeLogin and
 * loggedIn reach the top screen, menu opens one of its rows, and post, call, asks, answer,
 * befriend and phoneAlbum act as other accounts' phones straight over HTTP to set up server state
 * before or during UI steps. Tests wait with Host.waitFor or settle, and freshManager checks what
 * a new process would read back.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import cigservice.CigServiceServer;
import jp.co.fenrovex.ic.connectstation.AlbumActivity;
import jp.co.fenrovex.ic.connectstation.App;
import jp.co.fenrovex.ic.connectstation.DeviceActivity;
import jp.co.fenrovex.ic.connectstation.Host;
import jp.co.fenrovex.ic.connectstation.ImagePickerActivity;
import jp.co.fenrovex.ic.connectstation.ImagePickerFragment;
import jp.co.fenrovex.ic.connectstation.R;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.AlbumInfoParser;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ContentFile;
import jp.co.fenrovex.ic.connectstation.cig.session.ShareManager;
import jp.co.fenrovex.ic.connectstation.util.AppStorage;
import jp.co.fenrovex.ic.connectstation.view.IndexPath;
import jp.co.fenrovex.ic.connectstation.view.NavigationBar;

/** C1–C12: the image-sharing area against the sharing-service stand-in, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * ME is the only account created in setUp; every other account is added inside a test, with
     * the password "pw" when asksMe or befriend adds it.
     */
    static final String ME = "me@mail.example", PW = "secret1";
    static final String ANN = "ann@mail.example", BOB = "bob@mail.example";
    /**
     * Replaced in every setUp, so requests(), relation statuses and albums never carry over
     * between tests.
     */
    CigServiceServer server;

    @Before
    public void setUp() throws Exception {
        // Started with 0, and baseUrl() is read back afterwards, so the app and the HTTP helpers
        // both use whatever address the server reports.
        server = CigServiceServer.start(0);
        server.addAccount(ME, PW, "Me");
        // Cleared again in tearDown, so each test sees only its own server's address.
        System.setProperty("cig.server", server.baseUrl());
        // Runs before the preferences are wired, so no ShareManager built in an earlier test
        // survives into this one.
        freshManager();
        // CigPreferences is set through its static fields, so its static getters and putters in
        // the tests read the same preference file the app writes; mode 0 is MODE_PRIVATE.
        CigPreferences.context = RuntimeEnvironment.getApplication();
        CigPreferences.preferences = RuntimeEnvironment.getApplication().getSharedPreferences(PreferenceKey.PREFERENCE_KEY.key, 0);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("cig.server");
    }

    // ─── helpers ───

    /** Drops the ShareManager singleton, as a new process would; the next use reads the preferences. */
    static void freshManager() throws Exception {
        // The field is static, so set(null, null) needs no instance; the next
        // ShareManager.getInstance() then builds a new object.
        Field f = ShareManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** App start → discovery's image-sharing button → the sharing area (top screen). */
    static CigTopActivity openTop() throws Exception {
        DeviceActivity device = Host.start(true);
        device.findViewById(R.id.uiid_discovery_cigButton).performClick();
        // Returns the activity the device screen started within 5 s; the return type is inferred
        // from this method, so any other activity fails with ClassCastException.
        return Host.waitForNext(device, 5000);
    }

    static CigLoginActivity typeLogin(CigLoginActivity login, String mail, String password) throws Exception {
        // Later calls in c2 and the login test pass the same login again, when the button is
        // already there, and the wait returns at once.
        Host.waitFor(() -> login.findViewById(R.id.cig_login_button) != null, 5000); // the pager lays out its pages
        ((EditText) login.findViewById(R.id.cig_login_mail_address_edit)).setText(mail);
        ((EditText) login.findViewById(R.id.cig_login_password_edit)).setText(password);
        // Returns the same activity so a caller can chain it into Host.waitForDialog, as the login
        // test does three times.
        login.findViewById(R.id.cig_login_button).performClick();
        return login;
    }

    /** Logs in as ME through the login page, keeps the proposed nickname, returns the top screen. */
    static CigTopActivity loggedIn() throws Exception {
        CigTopActivity top = openTop();
        CigLoginActivity login = typeLogin(Host.waitForNext(top, 5000), ME, PW);
        // The dialog asks for a nickname (see c2); pressing positive keeps the proposed one. The
        // top screen is returned because the login activity finishes afterwards.
        Host.press(Host.waitForDialog(login), AlertDialog.BUTTON_POSITIVE);
        return top;
    }

    /** Lets the screens run their frames and fragment changes (100 ms of looper time). */
    static void settle() {
        // Advances the main looper's clock by 100 ms and runs whatever became due, which a single
        // performClick alone leaves queued.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /**
     * Rows as the tests use them: 0 opens receiving, 1 sending, 2 settings. The id passed equals
     * the position.
     */
    static <T extends Activity> T menu(CigTopActivity top, int row) throws Exception {
        ((ListView) top.findViewById(R.id.cig_top_menu_list)).performItemClick(null, row, row);
        return Host.waitForNext(top, 5000);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        settle();
    }

    static void clickRow(Activity a, int listId, int row) {
        ((ViewGroup) a.findViewById(listId)).getChildAt(row).performClick();
        settle();
    }

    static NavigationBar nav(Activity a) {
        return a.findViewById(R.id.navigation_bar);
    }

    int countRequests(String api) {
        int n = 0;
        for (String r : server.requests()) {
            // A plain substring test on the request line: "user.status" matches a path such as
            // "/cas.api.user.status/", and a shorter name such as "relation.status" would also
            // count every share.relation.status request.
            n += r.contains("." + api) ? 1 : 0;
        }
        return n;
    }

    /** A request to the service as another account's phone makes it; returns the body. */
    String post(String path, String type, byte[] body) throws Exception {
        // A new connection per call, with no reuse and no disconnect.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body);
        }
        // getInputStream throws IOException for an error status, so a refused call fails the test
        // instead of returning an error body.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    String call(String path, String form) throws Exception {
        return post(path, "application/x-www-form-urlencoded", form.getBytes(StandardCharsets.UTF_8));
    }

    /** The account `from` asks `to` to share; returns the request id. */
    String asks(String from, String to) throws Exception {
        // The lazy group stops at the first '<', so it captures exactly the text inside the
        // share-request-id element.
        Matcher m = Pattern.compile("<share-request-id>(.*?)<").matcher(
                call("/cas.api.share.relation.request/", "aliasid=" + server.aliasOf(from) + "&mail_address=" + to));
        assertTrue(m.find());
        return m.group(1);
    }

    /** Answers the request `id` from t to r: "02" accepts, "01" rejects. */
    void answer(String t, String r, String status, String id) throws Exception {
        // t is the side that asked and r the side that answers, matching asks(t, r); befriend
        // therefore passes the other account first and ME second.
        call("/cas.api.share.relation.setup/", "t_aliasid=" + server.aliasOf(t) + "&r_aliasid=" + server.aliasOf(r)
                + "&status=" + status + "&share_request_id=" + id);
    }

    String asksMe(String mail, String nickname) throws Exception {
        // The new account asks ME and the request is left unanswered, so ME sees it as a received
        // request after login.
        server.addAccount(mail, "pw", nickname);
        return asks(mail, ME);
    }

    /** Makes `mail` a confirmed share destination of ME. */
    void befriend(String mail, String nickname) throws Exception {
        // Goes straight to the server, so the app learns of the destination only when it next
        // loads the relation list, e.g. at login.
        answer(mail, ME, "02", asksMe(mail, nickname));
    }

    /** `from`'s phone sends one JPEG to `to` (descriptor with MobileInfo); returns the album id. */
    String phoneAlbum(String from, String to) throws Exception {
        byte[] img = jpeg(9);
        // The album id is the sender's alias plus a fixed stamp: for an alias "T" it is
        // "T_20170101000000".
        String t = server.aliasOf(from), albumId = t + "_20170101000000";
        // The ContentFile size and uuid repeat img.length and c_uuid_1, and the DeviceInfo of type
        // Mobile with MobileInfo marks the album as sent from a phone, which
        // c11_phoneAlbumIsAcknowledgedNotListed relies on.
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><CmstAlbum SrcCmst=\"" + t + "\"><AlbumInfo uuid=\"" + albumId
                + "\">{\"META_TITLE\":\"x\",\"TOTAL_DURATION\":0}</AlbumInfo><ContentsList><ContentFile size=\"" + img.length
                + "\" uuid=\"m-1.jpg\">{\"META_TITLE\":\"m.jpg\"}</ContentFile></ContentsList><DeviceInfo type=\"Mobile\">"
                + "<MobileInfo os_type=\"Android\" model=\"phone\" os_version=\"15\"></MobileInfo></DeviceInfo></CmstAlbum>";
        // The approval lists two items: 1 is the JPEG with content code 01, and 2 is the
        // descriptor with code 04 whose uuid is the album id; the server answers with one token
        // per item.
        Matcher m = Pattern.compile("<token>(.*?)<").matcher(call("/drs.api.contents.approver", "t_aliasid=" + t + "&r_aliasid_1="
                + server.aliasOf(to) + "&fn_1=m.jpg&ct_1=image/jpeg&cc_1=01&c_uuid_1=m-1.jpg&fn_2=" + albumId
                + ".xml&ct_2=text/xml&cc_2=04&c_uuid_2=" + albumId));
        // Tokens are paired with data by position: the first find goes with the image and the
        // second with the descriptor, so the response must list the tokens in fn_1, fn_2 order.
        for (byte[] data : Arrays.asList(img, xml.getBytes(StandardCharsets.UTF_8))) {
            assertTrue(m.find());
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            // Each upload is its own multipart body with boundary XB, always using the field names
            // token_1 and file_1, whichever item it carries.
            b.write(("--XB\r\nContent-Disposition: form-data; name=\"token_1\"\r\n\r\n" + m.group(1)
                    + "\r\n--XB\r\nContent-Disposition: form-data; name=\"file_1\"; filename=\"f\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            b.write(data);
            b.write("\r\n--XB--\r\n".getBytes(StandardCharsets.UTF_8));
            post("/api.contents.uploader", "multipart/form-data; boundary=XB", b.toByteArray());
        }
        return albumId;
    }

    /** A noisy JPEG, well over the 4 KiB the content id is made from. */
    static byte[] jpeg(int seed) throws Exception {
        // Every one of the 16,384 pixels gets a random colour, which JPEG compresses badly.
        BufferedImage img = new BufferedImage(128, 128, BufferedImage.TYPE_INT_RGB);
        // The seed fixes the pixels, so different seeds (1, 2, 3, …) give different images and the
        // sets compared in c10 and c11 keep two members.
        Random r = new Random(seed);
        for (int i = 0; i < 128 * 128; i++) {
            img.setRGB(i % 128, i / 128, r.nextInt());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    /**
     * byte[] compares by identity, so each array becomes its Arrays.toString text; comparing as
     * sets ignores order, and two equal images would count once.
     */
    static Set<String> asSet(List<byte[]> contents) {
        Set<String> out = new HashSet<>();
        for (byte[] b : contents) {
            out.add(Arrays.toString(b));
        }
        return out;
    }

    // ─── jobs ───

    @Test
    public void c1_opensAreaFromAlbumScreen() throws Exception { // the discovery screen's button: openTop()
        AlbumActivity albums = Host.openAlbums();
        // The album screen's first toolbar button is its other way into the sharing area.
        Host.toolbarButton(albums, 0).performClick();
        CigTopActivity top = Host.waitForNext(albums, 5000);
        // The top menu has four rows.
        assertEquals(4, ((ListView) top.findViewById(R.id.cig_top_menu_list)).getAdapter().getCount());
        // With no account saved, the top screen starts the login screen at once.
        assertEquals(CigLoginActivity.class.getName(), shadowOf(top).getNextStartedActivity().getComponent().getClassName());
        ((ListView) top.findViewById(R.id.cig_top_menu_list)).performItemClick(null, 1, 1);
        // Row 1 (sending) without a logged-in destination gives this message instead of opening
        // the send screen.
        assertEquals(top.getString(R.string.ms_NotSettingImageSharingDestination), Host.message(Host.waitForDialog(top)));
    }

    @Test
    public void c2_logsInAndAsksNickname() throws Exception {
        CigLoginActivity login = typeLogin(Host.waitForNext(openTop(), 5000), ME, PW);
        AlertDialog dialog = Host.waitForDialog(login);
        assertEquals("me", ((EditText) dialog.findViewById(R.id.dialog_nick_name)).getHint().toString());
        Host.press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertTrue(login.isFinishing());
        assertTrue(CigPreferences.getBooleanOrDefault(PreferenceKey.KEY_LOGIN.key, false));
        // Login registers exactly one device for ME and sets the share_send_fl capability to "1".
        assertEquals(1, server.deviceCount(ME));
        assertEquals("1", server.capabilities(ME).get("share_send_fl"));
        // Each status call is made exactly once during login.
        assertEquals(1, countRequests("user.status"));
        assertEquals(1, countRequests("share.relation.status"));
        freshManager(); // the next start reads the account back
        assertEquals(ME, ShareManager.getInstance().account.mailAddress);
        assertEquals("me", ShareManager.getInstance().account.nickName);
    }

    @Test
    public void c3_changesOwnNickname() throws Exception {
        CigSettingActivity s = menu(loggedIn(), 2);
        click(s, R.id.cig_setting_account_info);
        EditText nick = s.findViewById(R.id.cig_contact_nickname);
        assertEquals("me", nick.getText().toString());
        // "Néo" contains a non-ASCII letter; it is refused with IlligalString and nothing is saved
        // until a name is accepted.
        nick.setText("N\u00e9o");
        // Going back is what submits the edited nickname.
        nav(s).getBackButton().performClick();
        AlertDialog refused = Host.waitForDialog(s);
        assertEquals(s.getString(R.string.ms_Error_IlligalString), Host.message(refused));
        Host.press(refused, AlertDialog.BUTTON_POSITIVE);
        nick.setText("Neo");
        nav(s).getBackButton().performClick();
        settle();
        // The settings menu is shown again after the accepted change.
        assertNotNull(s.findViewById(R.id.cig_setting_account_info));
        freshManager();
        assertEquals("Neo", ShareManager.getInstance().account.nickName);
    }

    @Test
    public void c4_logsOutLocally() throws Exception {
        CigSettingActivity s = menu(loggedIn(), 2);
        // Snapshot taken after login; the equal count at the end proves logout sends no request.
        int asked = server.requests().size();
        click(s, R.id.cig_setting_account_info);
        click(s, R.id.cig_account_setting_logout);
        Host.press(Host.waitForDialog(s), AlertDialog.BUTTON_POSITIVE);
        // Logging out leads back to the device screen.
        assertEquals(DeviceActivity.class, Host.waitForNext(s, 5000).getClass());
        assertFalse(CigPreferences.getBooleanOrDefault(PreferenceKey.KEY_LOGIN.key, false));
        assertEquals("", CigPreferences.getStringOrDefault(PreferenceKey.KEY_ACCOUNT_MAIL_ADDRESS.key, ""));
        assertEquals(asked, server.requests().size());
    }

    @Test
    public void c5_listsDestinationsAndReloads() throws Exception {
        // Befriended before login, so the list loaded at login already holds Ann.
        befriend(ANN, "Ann");
        CigSettingActivity s = menu(loggedIn(), 2);
        click(s, R.id.cig_setting_sharing_destination);
        // Each row contributes two texts, the nickname then the address.
        assertEquals(Arrays.asList("Ann", ANN), Host.texts(s.findViewById(R.id.cig_contacts_list)));
        // Bob is added while the list is showing; he appears only after the reload button is
        // pressed.
        befriend(BOB, "Bob");
        Host.rightNavigationButton(s, 0).performClick();
        Host.waitFor(() -> Host.shows(s, BOB), 10000);
        assertEquals(Arrays.asList("Ann", ANN, "Bob", BOB), Host.texts(s.findViewById(R.id.cig_contacts_list)));
    }

    @Test
    public void c6_renamesDestination() throws Exception {
        befriend(ANN, "Ann");
        befriend(BOB, "Bob");
        CigSettingActivity s = menu(loggedIn(), 2);
        click(s, R.id.cig_setting_sharing_destination);
        // Row 1 is Bob, since the list keeps the order Ann, Bob.
        clickRow(s, R.id.cig_contacts_list, 1);
        ((EditText) s.findViewById(R.id.cig_contact_nickname_value)).setText("Uncle");
        nav(s).getBackButton().performClick();
        settle();
        assertEquals(Arrays.asList("Ann", ANN, "Uncle", BOB), Host.texts(s.findViewById(R.id.cig_contacts_list)));
        freshManager(); // the next start shows each name on its own destination
        // The saved list is read by a fresh ShareManager, so the check covers the stored data and
        // not the screen.
        List<ShareInfo> kept = ShareManager.getInstance().shareInfoList.items;
        assertEquals(Arrays.asList("Ann", "Uncle"), Arrays.asList(kept.get(0).nickName, kept.get(1).nickName));
    }

    @Test
    public void c7_deletesDestination() throws Exception {
        befriend(ANN, "Ann");
        CigSettingActivity s = menu(loggedIn(), 2);
        click(s, R.id.cig_setting_sharing_destination);
        clickRow(s, R.id.cig_contacts_list, 0);
        click(s, R.id.cig_contact_cancel_register);
        Host.press(Host.waitForDialog(s), AlertDialog.BUTTON_POSITIVE);
        // The empty-list layout becomes visible once the only destination is gone.
        Host.waitFor(() -> s.findViewById(R.id.cig_contacts_no_contacts_layout) != null
                && s.findViewById(R.id.cig_contacts_no_contacts_layout).getVisibility() == View.VISIBLE, 10000);
        // Deleting the destination sets the ANN→ME relation to "04" on the server.
        assertEquals("04", server.relationStatus(ANN, ME));
    }

    @Test
    public void c8_sendsListsAndWithdrawsRequest() throws Exception {
        server.addAccount(BOB, "pw", "Bob");
        CigSettingActivity s = menu(loggedIn(), 2);
        click(s, R.id.cig_setting_send_request);
        // Opens the form for a new request.
        click(s, R.id.cig_send_request_list_new_request);
        ((EditText) s.findViewById(R.id.cig_send_request_partner_mail_address)).setText(BOB);
        ((EditText) s.findViewById(R.id.cig_send_request_partner_nickname)).setText("Bobby");
        Host.rightNavigationButton(s, 0).performClick();
        // Waits until the screen is back on the sent-request list and shows the new nickname.
        Host.waitFor(() -> s.findViewById(R.id.cig_send_request_list) != null && Host.shows(s, "Bobby"), 10000);
        // The new request is pending as "01" from ME to BOB.
        assertEquals("01", server.relationStatus(ME, BOB));
        clickRow(s, R.id.cig_send_request_list, 0);
        Host.press(Host.waitForDialog(s), AlertDialog.BUTTON_POSITIVE);
        // Confirming the withdrawal moves the relation to "05" and removes the row.
        Host.waitFor(() -> "05".equals(server.relationStatus(ME, BOB)) && !Host.shows(s, "Bobby"), 10000);
    }

    @Test
    public void c8_withdrawingARequestTheOtherSideEndedTellsSo() throws Exception {
        server.addAccount(BOB, "pw", "Bob");
        // Asked before login, so the login loads this request into the sent list.
        String id = asks(ME, BOB);
        CigSettingActivity s = menu(loggedIn(), 2);
        // Answered after login, so the app still lists the request when the withdrawal is tried.
        answer(ME, BOB, "01", id); // Bob rejects it meanwhile
        click(s, R.id.cig_setting_send_request);
        clickRow(s, R.id.cig_send_request_list, 0);
        Host.press(Host.waitForDialog(s), AlertDialog.BUTTON_POSITIVE);
        // The withdrawal fails on the server and the app shows the general error.
        assertEquals(s.getString(R.string.ms_GeneralError), Host.message(Host.waitForDialog(s)));
        assertTrue(s.isInteractive());
    }

    @Test
    public void c8_requestToUnknownAddressIsRefused() throws Exception {
        CigSettingActivity s = menu(loggedIn(), 2);
        click(s, R.id.cig_setting_send_request);
        click(s, R.id.cig_send_request_list_new_request);
        ((EditText) s.findViewById(R.id.cig_send_request_partner_mail_address)).setText("nobody@mail.example");
        Host.rightNavigationButton(s, 0).performClick();
        assertEquals(s.getString(R.string.ms_Error_IlligalEmailAddress), Host.message(Host.waitForDialog(s)));
        // Exactly one request was made, so the refusal came back from the service and was not
        // decided on the phone.
        assertEquals(1, countRequests("share.relation.request"));
        // A refused request is not kept locally.
        assertTrue(ShareManager.getInstance().shareInfoList.getSentRequests().isEmpty());
    }

    @Test
    public void c9_acceptsOneRequestRejectsAnother() throws Exception {
        asksMe(ANN, "Ann");
        asksMe(BOB, "Bob");
        CigSettingActivity s = menu(loggedIn(), 2);
        click(s, R.id.cig_setting_receive_request);
        ViewGroup list = s.findViewById(R.id.cig_receive_request_list);
        assertEquals(2, list.getChildCount());
        // With two texts per row, the index of "Ann" divided by 2 gives her row: ["Bob", BOB,
        // "Ann", ANN] gives 2 / 2 = row 1, so the list order is not assumed.
        clickRow(s, R.id.cig_receive_request_list, Host.texts(list).indexOf("Ann") / 2);
        Host.press(Host.waitForDialog(s), AlertDialog.BUTTON_POSITIVE);
        // Accepting sets ANN→ME to "02" and leaves one row.
        Host.waitFor(() -> "02".equals(server.relationStatus(ANN, ME)) && list.getChildCount() == 1, 10000);
        clickRow(s, R.id.cig_receive_request_list, 0);
        // The negative button followed by the positive one on a second dialog rejects Bob, whose
        // relation becomes "03".
        Host.press(Host.waitForDialog(s), AlertDialog.BUTTON_NEGATIVE);
        Host.press(Host.waitForDialog(s), AlertDialog.BUTTON_POSITIVE);
        Host.waitFor(() -> "03".equals(server.relationStatus(BOB, ME)) && list.getChildCount() == 0, 10000);
    }

    @Test
    public void c10_sendsPickedImagesToDestination() throws Exception {
        befriend(ANN, "Ann");
        List<byte[]> images = Arrays.asList(jpeg(1), jpeg(2));
        // Each image is written as a file and registered in Host.media with its path, a rising
        // date_added and orientation 0, so the picker lists both.
        for (int i = 0; i < images.size(); i++) {
            File f = Host.phoneFile("p" + i + ".jpg");
            Files.write(f.toPath(), images.get(i));
            ContentValues v = new ContentValues();
            v.put("_data", f.getPath());
            v.put("date_added", 1500000000L + i);
            v.put("orientation", 0);
            Host.media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        }
        // Both flags are set before the send screen opens, which then reads them.
        CigPreferences.putBoolean(PreferenceKey.KEY_MOBILE_DATA_COMMUNICATION_WARNING_SEND.key, true);
        CigPreferences.putBoolean(PreferenceKey.KEY_SEND_TO_MOBILE_CAUTION_INFO.key, true);
        CigSendActivity send = menu(loggedIn(), 1);
        ((ListView) send.findViewById(R.id.cig_select_send_destination_menu_list)).performItemClick(null, 0, 0);
        Host.rightNavigationButton(send, 0).performClick();
        ImagePickerActivity picker = Host.waitForNext(send, 5000);
        ImagePickerFragment pick = Host.fragment(picker, ImagePickerFragment.class);
        Host.rightNavigationButton(picker, 1).performClick();
        // Picks the first two items of section 0, the two images inserted above.
        pick.onItemClicked(new IndexPath(0, 0));
        pick.onItemClicked(new IndexPath(0, 1));
        settle();
        // The toolbar button starts the upload; one album from ME to ANN must reach the server
        // within 15 s.
        Host.toolbarButton(picker, 0).performClick();
        Host.waitFor(() -> server.sentAlbums(ME, ANN).size() == 1, 15000);
        assertEquals(asSet(images), asSet(server.receivedContents(ME, ANN)));
        String xml = server.albumXml(server.sentAlbums(ME, ANN).get(0));
        // The descriptor names both files and carries MobileInfo, as a phone's upload does.
        assertTrue(xml.contains("p0.jpg") && xml.contains("p1.jpg") && xml.contains("MobileInfo"));
        Host.waitFor(() -> picker.d().c().size() == 1, 5000); // the progress screen is gone
    }

    @Test
    public void c11_receivesStationAlbum() throws Exception {
        befriend(ANN, "Ann");
        List<byte[]> images = Arrays.asList(jpeg(3), jpeg(4));
        // An album from Ann to ME holding two images, which the receive list should show.
        String album = server.addStationAlbum(ANN, ME, Arrays.asList("s0.jpg", "s1.jpg"), images);
        CigPreferences.putBoolean(PreferenceKey.KEY_MOBILE_DATA_COMMUNICATION_WARNING_RECEIVE.key, true);
        CigReceiveActivity rec = menu(loggedIn(), 0);
        // The reload button fetches the album list.
        Host.rightNavigationButton(rec, 0).performClick();
        ListView list = rec.findViewById(R.id.cig_receive_list);
        Host.waitFor(() -> list.getAdapter().getCount() == 1, 10000);
        list.performItemClick(null, 0, 0);
        Host.toolbarButton(rec, 0).performClick();
        // After downloading, the server marks the album as fetched by ME and the list empties.
        Host.waitFor(() -> server.isDownloaded(album, ME) && list.getAdapter().getCount() == 0, 15000);
        List<byte[]> saved = new ArrayList<>();
        // listFiles returns null if the folder at getPath2(0) does not exist, and the loop then
        // throws NullPointerException.
        for (File f : new File(AppStorage.getPath2(0)).listFiles()) {
            saved.add(Files.readAllBytes(f.toPath()));
        }
        assertEquals(asSet(images), asSet(saved));
        // Each saved image is also added to the media store.
        assertEquals(2, Host.media.rows.size());
    }

    @Test
    public void c11_phoneAlbumIsAcknowledgedNotListed() throws Exception {
        befriend(ANN, "Ann");
        // Sent before login, so only the app's own handling after login can acknowledge it.
        String album = phoneAlbum(ANN, ME);
        CigTopActivity top = loggedIn();
        // The app marks the phone album as downloaded without any user action.
        Host.waitFor(() -> server.isDownloaded(album, ME), 10000);
        CigReceiveActivity rec = menu(top, 0);
        // Such an album is neither listed nor saved to the media store.
        assertEquals(0, ((ListView) rec.findViewById(R.id.cig_receive_list)).getAdapter().getCount());
        assertEquals(0, Host.media.rows.size());
    }

    /** A received album's uuid and title stay with the album: a file without its own gets neither. */
    @Test
    public void c11_filesTakeNothingFromTheAlbumInfo() {
        // The album's uuid is "A1" and its title is "Trip"; the two cases differ only in the
        // ContentFile.
        String head = "<CmstAlbum SrcCmst=\"a\"><AlbumInfo uuid=\"A1\">{\"META_TITLE\":\"Trip\"}</AlbumInfo><ContentsList>";
        AlbumInfoParser noUuid = new AlbumInfoParser(head + "<ContentFile size=\"3\">{\"META_TITLE\":\"a.jpg\"}</ContentFile></ContentsList></CmstAlbum>");
        assertEquals("A1", noUuid.albumUuid);
        // A file without a uuid gets "" and not the album's "A1".
        assertEquals("", ((ContentFile) noUuid.contentFiles.get(0)).uuid);
        AlbumInfoParser noTitle = new AlbumInfoParser(head + "<ContentFile size=\"3\" uuid=\"c1\">{}</ContentFile></ContentsList></CmstAlbum>");
        // A file whose JSON has no META_TITLE is left out of contentFiles entirely.
        assertEquals(0, noTitle.contentFiles.size());
    }

    @Test
    public void c12_atStartAfter12HoursRefreshesInBackground() throws Exception {
        CigTopActivity top = loggedIn();
        // Bob and his album are set up after login, so only a later refresh can show the album.
        befriend(BOB, "Bob");
        server.addStationAlbum(BOB, ME, Arrays.asList("b.jpg"), Arrays.asList(jpeg(7)));
        App app = (App) RuntimeEnvironment.getApplication();
        // Baseline after login, so the later check counts only what the restarts ask.
        int asked = countRequests("share.relation.status");
        freshManager();
        app.onCreate(); // a start within 12 h of the last: nothing is asked
        // 13 × 3600 × 1000 = 46,800,000 ms, one hour past the 12-hour limit.
        CigPreferences.putLong(PreferenceKey.KEY_LAST_BOOT_TIME.key, System.currentTimeMillis() - 13 * 3600 * 1000L);
        freshManager();
        app.onCreate();
        // The exact request line for the album list from Bob to ME, as requests() records it.
        String list = "GET /dl/list/" + server.aliasOf(BOB) + "/" + server.aliasOf(ME);
        Host.waitFor(() -> server.requests().contains(list), 10000);
        // Exactly one more status call: the second start made it and the first made none.
        assertEquals(asked + 1, countRequests("share.relation.status"));
        CigReceiveActivity rec = menu(top, 0);
        // The album found by the background refresh is on the receive list without a reload.
        assertEquals(1, ((ListView) rec.findViewById(R.id.cig_receive_list)).getAdapter().getCount());
    }

    @Test
    public void loginRefusesEmptyPasswordAndShowsTheServiceReason() throws Exception {
        CigLoginActivity login = typeLogin(Host.waitForNext(openTop(), 5000), ME, "");
        AlertDialog d = Host.waitForDialog(login);
        assertEquals(login.getString(R.string.ms_Error_NotFoundAccount), Host.message(d));
        // An empty password gives the account message with no registration request.
        assertEquals(0, countRequests("device.registration"));
        Host.press(d, AlertDialog.BUTTON_POSITIVE);
        // A wrong password gets the same message.
        d = Host.waitForDialog(typeLogin(login, ME, "wrong"));
        assertEquals(login.getString(R.string.ms_Error_NotFoundAccount), Host.message(d));
        Host.press(d, AlertDialog.BUTTON_POSITIVE);
        // The next registration fails with the maintenance code, which the app shows as
        // UpdatingCiG.
        server.failNext("device.registration", CigServiceServer.ERR_MAINTENANCE);
        assertEquals(login.getString(R.string.ms_Error_UpdatingCiG), Host.message(Host.waitForDialog(typeLogin(login, ME, PW))));
        // Two registrations, from the wrong password and the maintenance attempt, so the wrong
        // password did reach the service.
        assertEquals(2, countRequests("device.registration"));
        assertFalse(CigPreferences.getBooleanOrDefault(PreferenceKey.KEY_LOGIN.key, false));
    }
}
