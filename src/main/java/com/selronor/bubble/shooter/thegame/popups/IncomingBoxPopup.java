/*
 * Lists incoming social inbox requests, either gifted lives or friends asking for one, as
 * checkable rows, and lets the player accept the checked ones, invite friends or dismiss. The
 * constructor groups requests by sender id and builds one FriendEntry row per request, with its
 * own copy of the sender's avatar. Gifts are pre-checked while they fit under a cap of 5 lives.
 * The entries array is shared state: SelectAllListener flips every entry, DismissListener passes
 * its size on, and AcceptListener claims checked gifts up to the cap, sends lives to checked
 * askers, clears entries and notifies "hide".
 */
package com.selronor.bubble.shooter.thegame.popups;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.selronor.bubble.shooter.core.SkinHolder;
import com.selronor.bubble.shooter.util.ui.ActorBuilder;
import com.selronor.bubble.shooter.thegame.GameConfig;
import com.selronor.bubble.shooter.thegame.HighscoreAvatar;
import com.selronor.bubble.shooter.thegame.PlayerProfile;
import com.selronor.bubble.shooter.thegame.loader.RemoteImage;
import com.selronor.bubble.shooter.thegame.managers.Facebook;
import com.selronor.bubble.shooter.thegame.screens.UiActorFactory;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class IncomingBoxPopup extends FullscreenPopup {

    /**
     * Holds one entry per table row, in the same order; all three click listeners read it, and
     * AcceptListener empties it.
     */
    final Array<FriendEntry> entries = new Array<FriendEntry>();
    private final Table friendsTable;
    public IncomingBoxPopup(Array<Facebook.InboxRequest> inboxRequests) {
        this.friendsTable = new Table();

        Skin skin = SkinHolder.getSkin();
        Image bg = new Image(skin, "receiveLives/bg");
        // Scaled before centering, because centerAt and the later alignments use the scaled size.
        bg.setSize(bg.getWidth() * GameConfig.gfxScale, bg.getHeight() * GameConfig.gfxScale);

        ActorBuilder.of(bg).centerAt(240, 400);
        addActor(bg);

        ActorBuilder.of(UiActorFactory.createButtonImage(skin, "receiveLives/x-btn"))
                .alignTopTo(bg, 40)
                .alignRightTo(bg, 10)
                .addTo(this)
                .actor
                .addListener(new DismissListener());

        Actor accept = ActorBuilder.of(UiActorFactory.createButtonImage(skin, "receiveLives/accept-btn"))
                .centerX(240)
                .alignBottomTo(bg, 40)
                .addTo(this)
                .actor;

        ActorBuilder.of(UiActorFactory.createButtonImage(skin, "buttons/invite"))
                .centerX(240)
                .above(accept, 3)
                .addTo(this)
                .actor
                .addListener(new InviteListener());

        accept.addListener(new AcceptListener());

        ScrollPane pane = new ScrollPane(friendsTable, skin);
        // The list's height follows the background, 360 shorter, so rows scroll inside the card.
        pane.setBounds(0, 0, 400, bg.getHeight() - 360);
        pane.setFadeScrollBars(false);
        ActorBuilder.of((Actor) pane)
                .alignTopTo(bg, 150)
                .alignLeftTo(bg, 30)
                .addTo(this);

        // Starts unchecked, in step with SelectAllListener, whose selected flag starts false.
        Image toggle = (Image) ActorBuilder.ofImage(skin, "receiveLives/cb-unchecked")
                .centerAt(64, 110)
                .addTo(this).actor;
        toggle.addListener(new SelectAllListener(this, toggle));

        Skin sk = SkinHolder.getSkin();
        Facebook.FacebookSession fs = Facebook.getSession();
        entries.clear();
        // Groups requests by sender, so rows from one sender are adjacent; the order of senders
        // follows HashMap iteration, not inbox order.
        HashMap<String, Array<Facebook.InboxRequest>> x = new HashMap<String, Array<Facebook.InboxRequest>>();

        for(Facebook.InboxRequest r : inboxRequests) {
            if (!x.containsKey(r.fromId)) {
                Array<Facebook.InboxRequest> lst = new Array<Facebook.InboxRequest>();
                lst.add(r);

                x.put(r.fromId, lst);
            } else {
                x.get(r.fromId).add(r);
            }
        }

        // gifts are pre-checked only while they still fit under the life cap
        int remainingGiftCount = 5 - (int) PlayerProfile.getInstance().lives;

        // With 3 lives, remainingGiftCount is 2, so the first two gifts are pre-checked and later
        // ones are not; with 5 or more lives no gift is pre-checked, and asks never are.
        for(Array<Facebook.InboxRequest> lst : x.values()) {
            for(int i = 0; i < lst.size; i++) {

                Facebook.InboxRequest r = lst.get(i);

                boolean check = !"ask".equals(r.data) && remainingGiftCount > 0;
                if (check)
                {
                    remainingGiftCount--;
                }

                FriendEntry e = new FriendEntry(sk, r, check);
                this.entries.add(e);

                // The session's shared avatar is copied into a new RemoteImage per row. If it is
                // still loading, the copy goes on its pending list through a WeakReference, so
                // that list does not keep the row's image alive.
                RemoteImage ri = fs.getAvatar(r.fromId);
                RemoteImage ri2 = new RemoteImage();
                if (!ri.loaded)
                {
                    ri.pending.add(new WeakReference<RemoteImage>(ri2));
                }

                // Copies the current drawable, the large-size flag and the loaded state, so an
                // avatar that is already loaded shows at once.
                ri2.setDrawable(ri.getDrawable());
                if (ri.wantsSize)
                {
                    ri2.setLargeSize();
                }

                ri2.loaded = ri.loaded;

                ActorBuilder.of(new HighscoreAvatar(ri2))
                        .centerAt(78, 46)
                        .addTo(e.row);

                friendsTable.add(e.row);
                friendsTable.row();
            }
        }
    }

    @Override
    public final void requestClose() {
        notifyListeners("hide");
    }

    /**
     * Ties one inbox request to its row and check state; isAsk comes from the request data being
     * "ask".
     */
    final class FriendEntry {
        public Facebook.InboxRequest request;
        public Group row;
        public boolean checked;
        public boolean isAsk = false;

        public FriendEntry(Skin sk, Facebook.InboxRequest r, boolean checked) {
            Image row = new Image(sk, "receiveLives/friend-bg");

            // Reports the background image's size, since a plain Group reports 0 by default and
            // the Table could not size the row.
            Group g = new ImageSizedGroup(this, row);
            g.addActor(row);

            this.isAsk = "ask".equals(r.data);

            ActorBuilder.ofLabel(sk, "fb-name-lab", (this.isAsk ? (r.fromName + " needs a life!") : (r.fromName + " gave you a life.")))
                    .centerAt(203, 40)
                    .addTo(g);

            // Named "cb" so setChecked can find this image later and swap its drawable.
            ActorBuilder.ofImage(sk, checked ? "receiveLives/cb-checked" : "receiveLives/cb-unchecked")
                    .named("cb")
                    .centerAt(25, 45)
                    .addTo(g);

            // Attached to the whole row group, so a tap anywhere on the row toggles it.
            g.addListener(new ToggleListener(this));

            this.checked = checked;
            this.row = g;
            this.request = r;
        }

        /**
         * Keeps the flag and the checkbox image in step; every change of check state goes through
         * here.
         */
        public final void setChecked(boolean ch){
            this.checked = ch;

            Image cb = row.findActor("cb");
            cb.setDrawable(SkinHolder.getSkin(), ( ch ? "receiveLives/cb-checked" : "receiveLives/cb-unchecked"));
        }

        final class ImageSizedGroup extends Group {
            final FriendEntry entry;
            final Image image;
            ImageSizedGroup(FriendEntry friendEntry, Image image) {
                this.entry = friendEntry;
                this.image = image;
            }
            @Override
            public final float getHeight() {
                return image.getHeight();
            }

            @Override
            public final float getWidth(){
                return image.getWidth();
            }
        }

        final class ToggleListener extends ClickListener {
            final FriendEntry entry;
            ToggleListener(FriendEntry entry) {
                this.entry = entry;
            }

            @Override
            public final void clicked(InputEvent event, float x, float y) {
                entry.setChecked(!entry.checked);
            }
        }
    }

    final class SelectAllListener extends ClickListener {

        final IncomingBoxPopup incomingBoxPopup;
        final Image checkbox;
        /**
         * Mirrors the global checkbox; each click flips it and forces every entry to the new
         * state, overriding single toggles, so the first click checks everything.
         */
        boolean selected;
        SelectAllListener(IncomingBoxPopup incomingBoxPopup, Image toggle) {
            this.incomingBoxPopup = incomingBoxPopup;
            this.checkbox = toggle;
            this.selected = false;
        }

        @Override
        public final void clicked(InputEvent event, float x, float y) {
            this.selected = !this.selected;
            Skin sk = SkinHolder.getSkin();

            String name = selected ? "receiveLives/cb-checked" : "receiveLives/cb-unchecked";
            checkbox.setDrawable(sk, name);

            for(FriendEntry e : entries) {
                e.setChecked(selected);
            }
        }
    }

    final class DismissListener extends ClickListener {

        @Override
        public final void clicked(InputEvent event, float x, float y) {
            PlayerProfile pp = PlayerProfile.getInstance();
            // Passes the number of listed requests to setCurrentLevel with true before hiding; no
            // request is deleted or claimed on this path.
            pp.setCurrentLevel(entries.size, true);
            notifyListeners("hide");
        }
    }

    final class InviteListener extends ClickListener {

        @Override
        public final void clicked(InputEvent event, float x, float y) {
            Facebook.getSession().inviteFriends();
            getAnalytics().setCategory("invite_friend").send();
        }
    }

    final class AcceptListener extends ClickListener {

        @Override
        public final void clicked(InputEvent event, float x, float y) {
            // Final so the send callback can reach the askers after this method returns.
            final Array<FriendEntry> askers = new Array<FriendEntry>(entries.size);
            Array<FriendEntry> givers = new Array<FriendEntry>(entries.size);

            for(int i = 0; i < entries.size; i++) {
                FriendEntry e = entries.get(i);
                if (e.checked) {
                    if (e.isAsk) {
                        askers.add(e);
                    } else {
                        givers.add(e);

                    }
                }
            }

            // lives received beyond the cap of 5 are left unclaimed in the inbox
            int lives = (int) PlayerProfile.getInstance().lives + givers.size;
            // Lives are sent to at most as many askers as the lives held after the checked gifts
            // are counted.
            final int sendCount = Math.min(askers.size, lives);
            // Gifts that would push lives above 5, after counting the lives being sent, stay
            // unclaimed. For example, 4 lives, 3 gifts and 1 asker give 7, then sendCount 1 and
            // unused 1.
            int unused = Math.max(0, lives - sendCount - 5);
            // Positive only when more lives go out than come in: 4 lives, no gifts and 3 askers
            // give extraAsk 3, taken off after a successful send.
            final int extraAsk = sendCount - givers.size;

            // Only the first toSave gifts are deleted from the inbox and counted as lives; in the
            // example above 2 of the 3 gifts are claimed.
            int toSave = (givers.size - unused);
            for(int i = 0; i < toSave; i++) {
                FriendEntry e = givers.get(i);
                e.request.deleteRequest();
            }
            PlayerProfile.getInstance().addLives(givers.size - unused);

            Array<String> receivers = new Array<String>(sendCount);

            for(int i = 0; i < sendCount; i++) {
                receivers.add(askers.get(i).request.fromId);
            }

            // A request is only sent when at least one checked asker gets a life.
            if (sendCount > 0) {
                Facebook.getSession().sendRequest("Take my life!", "send", receivers, new Facebook.BooleanCallback() {
                    @Override
                    public final void onResult(boolean status) {
                        // Ask requests are deleted, and lives deducted, only when the send reports
                        // success; on failure both stay as they were.
                        if (status) {
                            for(int i = 0; i < sendCount; i++) {
                                askers.get(i).request.deleteRequest();
                            }
                            if (extraAsk > 0) {
                                PlayerProfile.getInstance().addLives(-extraAsk);
                            }
                        }
                    }
                });
            }

            // Entries are cleared and the popup is hidden right away, without waiting for the send
            // callback.
            entries.clear();
            notifyListeners("hide");
        }
    }
}
