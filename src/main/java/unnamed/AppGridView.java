/*
 * Builds a full-screen grid of app entries in code, with a title header, a stop button and an A–Z
 * jump rail, and rebuilds the whole view tree from scratch when needed. setApps is the entry point
 * for new data: it rebuilds when the count, any id or any label changes, and otherwise only swaps
 * icons through the id-to-ImageView map kept in layoutState. rebuildAppGrid sizes the grid from
 * the view's current width, falling back to the configured screen width before the first layout,
 * and onSizeChanged posts a runnable built from this view. layoutState is null before the first
 * rebuild and whenever there are no apps, which turns icon-only updates into no-ops.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;

import com.qiyi.video.cn.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.RandomAccess;

/**
 * Holds the app list and the state of the last rebuild; every child view is created in code, none
 * is inflated.
 */
public final class AppGridView extends FrameLayout {

    public final int titleResId;
    public final ContinuationCallback actions;
    public final CastController castController;
    /**
     * Starts as the shared empty list so the size and equals checks in setApps work before any
     * data arrives; setApps replaces it rather than mutating it.
     */
    public List apps;
    /**
     * Set only at the end of a rebuild that draws apps; its views map links each app id to the
     * ImageView drawn for it, which setApps uses for icon-only updates.
     */
    public GridState layoutState;

    public AppGridView(Context context, int titleResId, ContinuationCallback actions, CastController castController) {
        super(context);
        this.titleResId = titleResId;
        this.actions = actions;
        this.castController = castController;
        this.apps = EmptyCollections.INSTANCE;
    }

    /**
     * Discards all children and recreates the header, grid and jump rail from apps, then tries to
     * give focus back to the cell that had it.
     */
    public final void rebuildAppGrid() {
        Object lostFocusId = null;
        // The focused view's tag is read before removeAllViews. Grid cells are tagged with their
        // app id, so after the rebuild findViewWithTag finds the cell for the same app even though
        // every view object is new.
        View focusedChild = findFocus();
        if (focusedChild != null) {
            lostFocusId = focusedChild.getTag();
        }

        removeAllViews();
        // Cleared first so that when the list is empty and the method returns early, setApps finds
        // no stale icon map pointing at removed views.
        this.layoutState = null;
        if (this.apps.isEmpty()) {
            return;
        }

        List appItems;
        // The measured width feeds the column count below; a width of 0 falls back to the
        // configured screen width in dp.
        GridState state = new GridState(Objects.requireNonNull(getContext()), getWidth(), getHeight());
        Context context = (Context)state.context;
        LinearLayout header = new LinearLayout(getContext());
        header.setGravity(Gravity.CENTER_VERTICAL);

        TextView titleView = new TextView(header.getContext());
        titleView.setText(this.titleResId);
        titleView.setTextColor(-1);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextSize(state.isTablet() ? 24.0f : 34.0f);
        header.addView((View)titleView, new LinearLayout.LayoutParams(0, -2, 1.0f)); // title takes most of the width

        Button stopButton = new Button(header.getContext());
        stopButton.setText(R.string.tv_stop_casting);
        stopButton.setAllCaps(false);
        // This listener is built from the view itself, while each grid cell's listener is built
        // from its own AppItem.
        stopButton.setOnClickListener((View.OnClickListener)new ClearCrashListener(2, this));
        header.addView((View)stopButton);

        // map app items
        Iterable sortedApps = CollectionUtils.sortedWith(this.apps, new SortComparator(5));
        // Sorting happens on every rebuild, so grid order can differ from the order in apps; the
        // position-by-position checks in setApps work on the lists as given.
        Collection mappedItems = new ArrayList<>(CollectionSizes.sizeOrDefault(sortedApps, 10));
        Iterator iterator = sortedApps.iterator();
        while (iterator.hasNext()) {
            Object appEntry = iterator.next();
            ListItem listItem = (ListItem)appEntry;
            Bitmap icon = listItem.getIcon();
            mappedItems.add(
                new AppItem(
                    listItem.getLabel(),
                    icon != null ? new BitmapDrawable(getResources(), icon) : null,
                    listItem.getId(),
                    new AppCallback(8, this, listItem)
                )
            );
        }
        appItems = (List)mappedItems;

        // reset the icon view lookup
        LinkedHashMap iconViews = (LinkedHashMap)state.views;
        // Emptied before the cells are built so it only holds ImageViews of this tree; it is
        // refilled with one entry per app id below.
        iconViews.clear();

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setBackgroundColor(Color.parseColor("#0B1014"));
        // The horizontal padding here (16 or 56 dp) is the value subtracted twice in
        // availableWidthDp below, so the two must change together.
        root.setPadding(
            state.dp(state.isTablet() ? 16 : 56),
            state.dp(state.isTablet() ? 16 : 24),
            state.dp(state.isTablet() ? 16 : 56),
            state.dp(20)
        );

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView((View)header);

        if (appItems.isEmpty()) {
            TextView emptyView = new TextView(context);
            emptyView.setText(null);
            emptyView.setTextSize(18.0f);
            emptyView.setTextColor(Color.parseColor("#F4F7FA"));
            emptyView.setPadding(0, state.dp(42), 0, 0);
            content.addView((View)emptyView);

            ScrollView contentScroll = new ScrollView(context);
            contentScroll.addView((View)content, new ViewGroup.LayoutParams(-1, -2));
            root.addView((View)contentScroll, new LinearLayout.LayoutParams(0, -1, 1.0f));
        } else {
            // Converts the width from pixels to dp; before the first layout getWidth() is 0, so
            // the configuration's screenWidthDp is used instead.
            int widthDp = state.width > 0 ? (int)(state.width / context.getResources().getDisplayMetrics().density) : context.getResources().getConfiguration().screenWidthDp;
            // Subtracts both side paddings, the rail width and the rail's left margin. For
            // example, 960 dp in the non-tablet case leaves 960 - 112 - 228 - 14 = 606 dp.
            int availableWidthDp = widthDp - (state.isTablet() ? 16 : 56) * 2 - (state.isTablet() ? 52 : 228) - (state.isTablet() ? 8 : 14);

            int columnCount;
            if (state.isTablet()) {
                // Tablet case: 600 dp leaves 600 - 32 - 52 - 8 = 508, and 508 / 104 = 4, which is
                // clamped down to 3 columns.
                columnCount = MathUtils.coerceIn(availableWidthDp / 104, 2, 3);
            } else {
                // In the example, 606 / 160 = 3, which is clamped up to the minimum of 4 columns,
                // so cells can be narrower than 160 dp on small screens.
                columnCount = MathUtils.coerceIn(availableWidthDp / 160, 4, 6);
            }

            // Maps a lowercase letter to a grid row; it is filled row by row below and read when
            // the jump rail is built.
            LinkedHashMap letterItemsMap = new LinkedHashMap<>();

            LinearLayout gridContainer = new LinearLayout(context);
            gridContainer.setOrientation(LinearLayout.VERTICAL);
            gridContainer.setPadding(0, state.dp(20), 0, state.dp(20));

            // Splits the sorted items into rows of columnCount; only the last row can be shorter.
            List chunks = CollectionUtils.chunked(appItems, columnCount);
            Iterator chunkIterator = chunks.iterator();
            while (chunkIterator.hasNext()) {
                Object chunk = chunkIterator.next();
                List rowItems = (List)chunk;
                LinearLayout row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);

                Iterator rowIterator = rowItems.iterator();
                while (rowIterator.hasNext()) {
                    Object item = rowIterator.next();
                    AppItem appItem = (AppItem)item;
                    LinearLayout itemLayout = new LinearLayout(context);
                    itemLayout.setOrientation(LinearLayout.VERTICAL);
                    itemLayout.setGravity(Gravity.CENTER);
                    itemLayout.setMinimumHeight(state.dp(state.isTablet() ? 144 : 156));
                    // Focus restoration in rebuildAppGrid searches for this app id tag;
                    // findViewWithTag returns the first match, so another view with the same tag
                    // could receive the focus instead.
                    itemLayout.setTag(appItem.id);
                    itemLayout.setContentDescription(appItem.contentDescription);
                    itemLayout.setClickable(true);
                    itemLayout.setFocusable(true);
                    itemLayout.setPadding(
                        state.dp(12),
                        state.dp(14),
                        state.dp(12),
                        state.dp(14)
                    );

                    // Only the focused state draws the rounded, outlined card; every other state
                    // falls through to the empty wildcard entry with a transparent drawable. The
                    // focused entry must come first because a StateListDrawable uses the first
                    // entry that matches.
                    StateListDrawable selector = new StateListDrawable();
                    GradientDrawable focusedBg = new GradientDrawable();
                    focusedBg.setCornerRadius(state.dp(14));
                    focusedBg.setColor(Color.parseColor("#1D2A33"));
                    // Math.max keeps the outline at least 1 px wide even if dp(2) yields 0.
                    focusedBg.setStroke(Math.max(state.dp(2), 1), Color.parseColor("#7DD3FC"));
                    selector.addState(new int[]{android.R.attr.state_focused}, focusedBg);
                    selector.addState(new int[0], new ColorDrawable(0));
                    itemLayout.setBackground((Drawable)selector);
                    itemLayout.setOnClickListener((View.OnClickListener)new ClearCrashListener(1, appItem));

                    ImageView iconView = new ImageView(itemLayout.getContext());
                    // Registered by app id so setApps can later swap just this icon; with
                    // duplicate ids, the later cell replaces the earlier entry.
                    iconViews.put(appItem.id, iconView);

                    Drawable iconDrawable = appItem.icon;
                    if (iconDrawable == null) {
                        iconDrawable = iconView.getContext().getPackageManager().getDefaultActivityIcon();
                    }

                    iconView.setImageDrawable(iconDrawable);
                    iconView.setAdjustViewBounds(true);
                    iconView.setLayoutParams((ViewGroup.LayoutParams)new LinearLayout.LayoutParams(state.dp(state.isTablet() ? 64 : 86), state.dp(state.isTablet() ? 64 : 86)));
                    itemLayout.addView((View)iconView);

                    TextView labelView = new TextView(itemLayout.getContext());
                    labelView.setText(appItem.label);
                    labelView.setTextSize(15.0f);
                    // Fixed at two lines so every cell in a row has the same label height,
                    // whatever the label's length.
                    labelView.setMinLines(2);
                    labelView.setMaxLines(2);
                    labelView.setEllipsize(TextUtils.TruncateAt.END);
                    labelView.setGravity(Gravity.CENTER);
                    labelView.setTextColor(Color.parseColor("#F4F7FA"));
                    labelView.setPadding(0, state.dp(10), 0, 0);
                    itemLayout.addView((View)labelView);

                    // Zero width with weight 1 shares the row width equally among the cells.
                    itemLayout.setLayoutParams((ViewGroup.LayoutParams)new LinearLayout.LayoutParams(0, -2, 1.0f));
                    row.addView((View)itemLayout);
                }

                // Pads a short last row with weighted Spaces so its cells keep the width of full
                // rows. With 10 apps in 4 columns, the last row holds 2 items and gets 2 Spaces.
                int missingCells = columnCount - rowItems.size();
                for (int i = 0; i < missingCells; i++) {
                    row.addView((View)new Space(row.getContext()), (ViewGroup.LayoutParams)new LinearLayout.LayoutParams(0, -2, 1.0f));
                }

                LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, -2);
                rowParams.bottomMargin = state.dp(14);
                row.setLayoutParams((ViewGroup.LayoutParams)rowParams);

                // index each row by the first letter of its app labels
                Iterator labelIterator = rowItems.iterator();
                while (labelIterator.hasNext()) {
                    Object rowEntry = labelIterator.next();
                    AppItem item = (AppItem)rowEntry;
                    LazyValue lazyValue = LetterIndex.instance;
                    String indexedKey = LetterIndex.indexKey(item.label);
                    Character firstChar = StringUtils.firstChar(indexedKey);
                    Character letter;
                    if (firstChar != null) {
                        char it = firstChar;
                        // Only the codes 97 to 122, the characters 'a' through 'z', count; any
                        // other first character, or none, gives no jump target.
                        letter = (97 <= it) && (it < 123) ? firstChar : null;
                    } else {
                        letter = null;
                    }

                    if (letter != null) {
                        ThreadRegistry.register(letterItemsMap, letter, row);
                    }
                }

                gridContainer.addView((View)row);
            }

            content.addView((View)gridContainer);

            ScrollView gridScroll = new ScrollView(context);
            gridScroll.addView((View)content, new ViewGroup.LayoutParams(-1, -2));
            root.addView((View)gridScroll, new LinearLayout.LayoutParams(0, -1, 1.0f));

            // setup letter jump rail
            List letters = CollectionUtils.toList(new CharRange('a', 'z'));
            int letterCount = letters.size();

            int columnsCount = state.isTablet() ? 1 : 4;
            // Ceiling division: 26 letters over 4 columns gives (26 + 3) / 4 = 7 per column, and
            // over 1 column gives 26.
            int lettersPerColumn = (letterCount + (state.isTablet() ? 1 : 4) - 1) / (state.isTablet() ? 1 : 4);
            LinearLayout jumpRail = new LinearLayout(context);
            jumpRail.setOrientation(LinearLayout.HORIZONTAL);
            jumpRail.setGravity(Gravity.CENTER);
            jumpRail.setPadding(0, state.dp(4), 0, state.dp(4));

            int index = 0;
            while (index < columnsCount) {
                // build chunked column of letter subset
                int fromIndex = index * lettersPerColumn;
                List remainingLetters;
                if (fromIndex < 0) {
                    Log2.error(Strings.format(fromIndex, "Requested element count ", " is less than zero."));
                    return;
                } else if (fromIndex == 0) {
                    remainingLetters = CollectionUtils.toList(letters);
                } else {
                    int requestedSize = letters.size() - fromIndex;
                    if (requestedSize <= 0) {
                        remainingLetters = EmptyCollections.INSTANCE;
                    } else if (requestedSize == 1) {
                        remainingLetters = AuthIdGenerator.singletonList(CollectionUtils.last(letters));
                    } else {
                        List arrayList = new ArrayList<>(requestedSize);
                        // Copies by index for random-access lists and by an iterator starting at
                        // fromIndex otherwise; both yield the letters from fromIndex to the end.
                        if (letters instanceof RandomAccess) {
                            int i = fromIndex;
                            int limit = letters.size();
                            while (i < limit) {
                                arrayList.add(letters.get(i));
                                i++;
                            }
                        } else {
                            Iterator listIterator = letters.listIterator(fromIndex);
                            while (listIterator.hasNext()) {
                                arrayList.add(listIterator.next());
                            }
                        }
                        remainingLetters = (List)arrayList;
                    }
                }

                List letterColumn = CollectionUtils.take(remainingLetters, lettersPerColumn);

                LinearLayout jumpColumn = new LinearLayout(jumpRail.getContext());
                jumpColumn.setOrientation(LinearLayout.VERTICAL);

                Iterator letterIterator = letterColumn.iterator();
                while (letterIterator.hasNext()) {
                    char currentLetter = ((Character)letterIterator.next()).charValue();
                    // A null lookup means no label maps to this letter; the letter is then dimmed,
                    // disabled and not focusable, so D-pad navigation skips it.
                    View targetRow = (View)letterItemsMap.get(currentLetter);
                    TextView letterView = new TextView(context);
                    letterView.setText((CharSequence)String.valueOf(Character.toUpperCase(currentLetter)));
                    letterView.setTextSize(state.isTablet() ? 13.0f : 18.0f);
                    letterView.setGravity(Gravity.CENTER);
                    letterView.setTypeface(Typeface.DEFAULT_BOLD);
                    letterView.setTextColor(Color.parseColor(targetRow == null ? "#42505C" : "#D6E2EA"));
                    letterView.setIncludeFontPadding(false);
                    letterView.setMinWidth(state.dp(state.isTablet() ? 0 : 48));
                    letterView.setMinHeight(state.dp(state.isTablet() ? 0 : 48));

                    boolean isInteractive = targetRow != null;

                    StateListDrawable jumpBg = new StateListDrawable();
                    if (isInteractive) {
                        // Pressed and focused share the highlight and come before the wildcard
                        // entry, so they take effect whenever they match.
                        jumpBg.addState(new int[]{android.R.attr.state_pressed}, GridState.colorDrawable(state, "#334553"));
                        jumpBg.addState(new int[]{android.R.attr.state_focused}, GridState.colorDrawable(state, "#334553"));
                        jumpBg.addState(new int[0], GridState.colorDrawable(state, "#1D2A33"));
                    } else {
                        jumpBg.addState(new int[0], GridState.colorDrawable(state, "#11181F"));
                    }

                    letterView.setBackground((Drawable)jumpBg);
                    letterView.setEnabled(isInteractive);
                    letterView.setClickable(isInteractive);
                    letterView.setFocusable(isInteractive);
                    if (targetRow != null) {
                        // The listener receives the state, the grid's ScrollView and the target
                        // row, which is a child of gridContainer inside that ScrollView.
                        letterView.setOnClickListener((View.OnClickListener)new ProtocolClickListener(state, gridScroll, targetRow));
                    }

                    jumpColumn.addView((View)letterView, state.cellParams());
                }

                // Fills the short last column with Spaces so every column has the same number of
                // cells; in the four-column case that is 7 - 5 = 2 Spaces.
                int extraCount = lettersPerColumn - letterColumn.size();
                for (int i = 0; i < extraCount; i++) {
                    jumpColumn.addView((View)new Space(jumpColumn.getContext()), state.cellParams());
                }

                jumpRail.addView((View)jumpColumn, (ViewGroup.LayoutParams)new LinearLayout.LayoutParams(0, -1, 1.0f));
                index++;
            }

            // This width and the margin below are the numbers subtracted in availableWidthDp;
            // changing them only here makes the column count ignore the real space.
            LinearLayout.LayoutParams railParams = new LinearLayout.LayoutParams(state.dp(state.isTablet() ? 52 : 228), -1);
            railParams.leftMargin = state.dp(state.isTablet() ? 8 : 14);

            root.addView((View)jumpRail, (ViewGroup.LayoutParams)railParams);
        }

        addView((View)root, new FrameLayout.LayoutParams(-1, -1));
        // Set only after the new tree is attached, so icon updates in setApps look up views that
        // are in the hierarchy.
        this.layoutState = state;

        // Focus is requested after addView because a detached view cannot take focus; if the app
        // is gone, no view has the tag and focus is left alone.
        if (lostFocusId != null) {
            View viewWithTag = findViewWithTag(lostFocusId);
            if (viewWithTag != null) {
                viewWithTag.requestFocus();
            }
        }
    }

    @Override
    public final void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
        post((Runnable)new LoadingTimeout(12, this));
    }

    /**
     * Picks the cheapest update: nothing if the list equals the current one, a full rebuild if the
     * size or any id or label differs position by position, and otherwise only the changed icons
     * are replaced in place.
     */
    public final void setApps(List<ListItem> newApps) {
        // getClass() throws NullPointerException on a null list before any state changes.
        newApps.getClass();
        if (newApps.equals(this.apps)) {
            return;
        } else {
            List oldApps = this.apps;
            this.apps = newApps;
            // Positions are compared pairwise, so the same apps in a new order count as a change
            // and trigger a rebuild.
            if (oldApps.size() == newApps.size()) {
                SteppedRange range = new SteppedRange(0, oldApps.size() - 1, 1);
                Iterator iterator;
                if (!(range instanceof Collection) || !((Collection)range).isEmpty()) {
                    iterator = range.iterator();
                    while (iterator.hasNext()) {
                        int it = ((IntIterator)iterator).nextInt();
                        if (!StringUtils.isEqual(((ListItem)oldApps.get(it)).getId(), newApps.get(it).getId()) ||
                                !StringUtils.isEqual(((ListItem)oldApps.get(it)).getLabel(), newApps.get(it).getLabel())) {
                            rebuildAppGrid();
                            return;
                        }
                    }
                }

                // same apps in the same order: only refresh changed icons
                int index = 0;
                iterator = newApps.iterator();
                while (iterator.hasNext()) {
                    Object item = iterator.next();
                    int i = index++;
                    if (i < 0) {
                        ListUtils.throwIndexOverflow();
                        return;
                    }
                    ListItem listItem = (ListItem)item;
                    // Compares the Bitmaps with StringUtils.isEqual; when they differ, the cell's
                    // ImageView is looked up by id.
                    if (!StringUtils.isEqual(listItem.getIcon(), ((ListItem)oldApps.get(i)).getIcon())) {
                        GridState frame = this.layoutState;
                        // Without a layoutState there is nothing to update, and the new icons
                        // appear on the next rebuild.
                        if (frame != null) {
                            String appId = listItem.getId();
                            Bitmap bitmap = listItem.getIcon();
                            Drawable iconDrawable = null;
                            if (bitmap != null) {
                                iconDrawable = new BitmapDrawable(getResources(), bitmap);
                            }
                            appId.getClass();
                            ImageView imageView = (ImageView)((LinkedHashMap)frame.views).get(appId);
                            if (imageView != null) {
                                // Same fallback as in rebuildAppGrid, so a removed bitmap shows
                                // the default activity icon rather than an empty image.
                                if (iconDrawable == null) {
                                    iconDrawable = ((Context)frame.context).getPackageManager().getDefaultActivityIcon();
                                }
                                imageView.setImageDrawable(iconDrawable);
                            }
                        }
                    }
                }
                return;
            }
            // A change in the number of apps always rebuilds, since rows, Spaces and letter
            // targets all depend on the count.
            rebuildAppGrid();
            return;
        }
    }

}
