/*
 * Shows saved note images as a three-column grid under day headers, with search by page name, a
 * filter by recent days, and merging two selected notes into a new one. Each rebuild (loadPhotos,
 * searchNotes, filterByDays) lists the image directory newest first and looks up the page row
 * keyed by the timestamp before the first underscore of each file name. It then refills the shared
 * photos list that PhotoAdapter displays, with an actions entry at index 0. A merge runs in steps:
 * two selections post handler message 0, confirmCombine replays both notes' strokes on a worker
 * thread while asking for confirmation, and showNameDialog takes a name. saveNote's countdown
 * ticks then poll the drawDone, saving and saveDone flags to start saveToDb and finally reload.
 * Selection state lives in IApplication.isSelectionMode and IApplication.selectedPositions, which
 * code outside this class also uses.
 */
package com.gn.nazapad.activity;

import a.a.a.UndoRedoStateListener;
import a.a.a.UndoRedoStateRegistry;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gn.nazapad.IApplication;
import com.gn.nazapad.ItemClickListener;
import com.gn.nazapad.PhotoAdapter;
import com.gn.nazapad.PhotoDataBean;
import com.gn.nazapad.R;
import com.gn.nazapad.SpaceItemDecoration;
import com.gn.nazapad.entity.DrawingInfo;
import com.gn.nazapad.entity.PointEntity;
import com.gn.nazapad.greendao.dao.PageEntityDao;
import com.gn.nazapad.greendao.entity.PageEntity;
import com.gn.nazapad.utils.AppUtils;
import com.gn.nazapad.utils.Constants;
import com.gn.nazapad.utils.DatabaseUtils;
import com.gn.nazapad.utils.FileUtils;
import com.gn.nazapad.utils.ResourceUtils;
import com.gn.nazapad.utils.ScreenScale;
import com.gn.nazapad.view.CustomDialog;
import com.gn.nazapad.view.DialogBuilder;
import com.gn.nazapad.view.MySurface1View;
import com.gn.nazapad.view.SearchEditText;
import com.gn.nazapad.view.StateButton;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Implements OnClickListener only for the back button; every other view gets its own anonymous
 * listener.
 */
public class NoteListFragment extends Fragment implements View.OnClickListener {
    private View rootView;
    BroadcastReceiver receiver;
    private PhotoAdapter noteAdapter;
    /**
     * PhotoAdapter holds this same list, so it is cleared and refilled in place and never
     * replaced. Entry types used here are 2 for the actions entry, 1 for a day header and 0 for a
     * note.
     */
    public ArrayList<PhotoDataBean> photos = new ArrayList<>();
    private Context context;
    private RecyclerView recyclerView;
    /**
     * Bound to the looper of the thread that creates the fragment. It is handed to PhotoAdapter,
     * and checkCombinable sends message 0; nothing in this class sends 1 or 3.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    confirmCombine();
                    break;
                case 1:
                    // Message 1 drops the actions entry at index 0, then shows an empty selection
                    // box on every remaining entry.
                    photos.remove(0);
                    updateSelection(false, true);
                    break;
                case 3:
                    startActivity(new Intent(context, RealtimeModeActivity.class));
                    break;
            }
        }
    };
    /**
     * list holds the same timestamps as the map's keys, in grid order, newest first.
     */
    private HashMap<String, String> map = new HashMap<String, String>();
    private List<String> list = new ArrayList<String>();
    private UndoRedoStateListener undoRedoListener;
    private com.vise.basebluetooth.receiver.ScanBroadcastReceiver scanReceiver;
    private StateButton searchButton;
    private SearchEditText searchEdit;
    private TagFlowLayout tagLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_note, container, false);
        context = getActivity();
        // The actions are registered one by one below. onDestroy() must unregister the same receiver, or
        // it outlives the fragment.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                // These actions are received but not handled here.
                if (action.equals("Timer.For.10.Seconds")) {
                } else if (action.equals(Constants.ACTION_RECEIVE_MESSAGE)) {
                } else if (action.equals(Constants.ACTION_STOP_BLESCAN)) {
                }
            }
        };
        // One receiver is registered under three filters; the single unregisterReceiver call in
        // onDestroy removes all of them.
        context.registerReceiver(receiver, new IntentFilter("Timer.For.10.Seconds"));
        context.registerReceiver(receiver, new IntentFilter(Constants.ACTION_RECEIVE_MESSAGE));
        context.registerReceiver(receiver, new IntentFilter(Constants.ACTION_STOP_BLESCAN));
        setupRecyclerView(rootView);
        rootView.findViewById(R.id.back).setOnClickListener(this);
        registerUndoRedoListener(rootView);
        // setupSearchBar must run before setupTagLayout, because the tag click handler writes to
        // searchEdit and the bar's onEditClick shows tagLayout.
        setupSearchBar(rootView);
        setupTagLayout(rootView, inflater);
        setupDrawSurface(rootView);

        return rootView;
    }

    private void setupTagLayout(View rootView, final LayoutInflater inflater) {
        // Label order matches the switch below: positions 0 to 3 filter to 1, 3, 7 and 30 days.
        final String[] labels = new String[]{getResources().getString(R.string.jn_search_today),
                getResources().getString(R.string.jn_search_3d),
                getResources().getString(R.string.jn_search_7d),
                getResources().getString(R.string.jn_search_30d)};
        tagLayout = (TagFlowLayout) rootView.findViewById(R.id.id_flowlayout);
        tagLayout.setAdapter(new TagAdapter<String>(labels) {
                                 @Override
                                 public View getView(FlowLayout parent, int position, String s) {
                                     TextView tv = (TextView) inflater.inflate(R.layout.inflate_searchhistory_textview,
                                             tagLayout, false);
                                     tv.setText(s);
                                     return tv;
                                 }
                             }
        );
        tagLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // The text is cleared before filtering, so the refill done by filterByDays is the
                // last change made to photos.
                searchEdit.setText("");
                Toast.makeText(getActivity(), labels[position], Toast.LENGTH_SHORT).show();
                switch (position) {
                    case 0:
                        filterByDays(1);
                        searchEdit.setHint(R.string.jn_search_today);
                        break;
                    case 1:
                        filterByDays(3);
                        searchEdit.setHint(R.string.jn_search_3d);
                        break;
                    case 2:
                        filterByDays(7);
                        searchEdit.setHint(R.string.jn_search_7d);
                        break;
                    case 3:
                        filterByDays(30);
                        searchEdit.setHint(R.string.jn_search_30d);
                        break;
                }
                return true;
            }
        });

        tagLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectPosSet) {
                // Puts the chosen tag positions in the host activity's title, for example
                // choose:[2].
                getActivity().setTitle("choose:" + selectPosSet.toString());
            }
        });
        // Hidden until the search field is tapped. onEditClick shows it and clearSearch hides it
        // again.
        tagLayout.setVisibility(View.GONE);
    }

    private void setupSearchBar(View rootView) {
        searchEdit = (SearchEditText) rootView.findViewById(R.id.searchedittext);
        searchEdit.setOnSearchClickListener(new SearchEditText.OnSearchClickListener() {
            @Override
            public void onSearchClick(View v) {
            }

            @Override
            public void onFocusChanged(boolean hasFocus) {
            }

            // Tapping the field enters search mode: the date tags and the clear button appear.
            @Override
            public void onEditClick() {
                tagLayout.setVisibility(View.VISIBLE);
                searchButton.setVisibility(View.VISIBLE);
                searchEdit.onFocusChange(searchEdit, true);
            }

            @Override
            public void onTextChanged(Editable s) {
                // Each text change rescans the whole image directory and runs one database query
                // per file.
                searchNotes(s);
            }
        });
        searchEdit.clearFocus();
        searchButton = (StateButton) rootView.findViewById(R.id.statebutton_search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button cancels search: the bar returns to idle, then the unfiltered list is
                // rebuilt.
                clearSearch();
                loadPhotos();


            }
        });
        searchButton.setVisibility(View.GONE);
    }

    /**
     * Resets only the bar, not photos. Callers that need the full list call loadPhotos afterwards.
     */
    private void clearSearch() {
        searchEdit.setText("");
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard through the root view's window token, whichever view holds focus.
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        searchButton.setVisibility(View.GONE);
        searchEdit.onFocusChange(searchEdit, false);
        tagLayout.setVisibility(View.GONE);
    }

    private void setupRecyclerView(View rootView) {
        noteAdapter = new PhotoAdapter(photos, handler, "operation", context);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycleview);
        // Three columns, so the span lookup lets a header fill a whole row.
        GridLayoutManager manager = new GridLayoutManager(context, 3);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Items of type 1 span all three columns
                if (noteAdapter.getItemViewType(position) == 1) {
                    return 3;
                }
                // The actions entry (type 2) and notes (type 0) each take one cell.
                if (noteAdapter.getItemViewType(position) == 2) {
                    return 1;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(noteAdapter);
        recyclerView.addItemDecoration(new SpaceItemDecoration(10));
        noteAdapter.setListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes photos directly, so headers and the actions entry count as
                // positions too.
                openNote(position);
                clearSearch();
            }

            @Override
            public void onNameClick(View view, int position) {
            }

            @Override
            public void onCollectClick(View view, int position) {
            }

            @Override
            public void onSelectClick(View view, int position) {
                // Runs on every select toggle; the merge prompt opens only when exactly two
                // entries are selected.
                checkCombinable();
            }
        });
    }

    /**
     * Sorts files newest first by the number before the first underscore in the name. A prefix
     * that is not a number makes Long.parseLong throw NumberFormatException, which ends the sort.
     */
    public static class FileTimeComparator implements Comparator {

        public int compare(Object o1, Object o2) {
            return compareFileTimes((File) o1, (File) o2);
        }

        public int compareFileTimes(File file, File file1) {
            String[] names = file.getName().split("_");
            String[] names2 = file1.getName().split("_");
            Long time1 = Long.parseLong(names[0]);
            Long time2 = Long.parseLong(names2[0]);
            // Example: prefixes 200 and 100 give -1, so 200 sorts first. Equal times give 1, never
            // 0.
            return (time1 - time2) <= 0 ? 1 : -1;

        }
    }

    /**
     * Rebuilds the full, unfiltered list. It runs on resume, when search is cancelled, after a
     * merge is saved, and when a merge is declined or its naming is cancelled.
     */
    private void loadPhotos() {
        photos.clear();
        map.clear();
        list.clear();
        // The actions entry goes first even when the directory is absent or empty.
        photos.add(new PhotoDataBean(null, 2, null, null, false));
        List<File> files = FileUtils.listFilesWithSuffix(AppUtils.getImageDir(), "");
        if (files != null) {
            // Sorting keeps each day's notes next to each other, so one header per day lands
            // before all of them. The category map only stops a second header for the same day.
            Collections.sort(files, new FileTimeComparator());
            HashMap<String, Boolean> category = new HashMap<String, Boolean>();
            for (int i = 0; i < files.size(); i++) {
                File file = files.get(i);
                String name = file.getName();
                // Files with no matching page row are deleted from disk, not just hidden.
                String[] names = file.getName().split("_");
                String time = names[0];

                // The page row supplies the collect flag and, for names without an underscore, the
                // display name.
                PageEntity pageEntity = DatabaseUtils.getOneOfPage(time);
                if (pageEntity != null) {
                    boolean shoucang = false;
                    if (pageEntity.isCollect()) {
                        shoucang = true;
                    }

                    // The header text is the name's timestamp formatted as year.month.day in the
                    // default time zone.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
                    Date date = new Date(Long.parseLong(time));
                    String day = simpleDateFormat.format(date);
                    if (!category.containsKey(day)) {
                        category.put(day, true);
                        // A header takes the time and collect flag of the first, newest note of
                        // its day.
                        photos.add(new PhotoDataBean(day, 1, "", time, shoucang));
                    }
                    // With no underscore in the file name, the page row's name is shown; otherwise
                    // the full file name is shown.
                    if (names.length == 1) {
                        photos.add(new PhotoDataBean(file.getPath(), 0, pageEntity.getName(), time, shoucang));
                    } else {
                        photos.add(new PhotoDataBean(file.getPath(), 0, name, time, shoucang));
                    }
                    // map and list are keyed by the timestamp prefix and are cleared on every
                    // rebuild.
                    map.put(time, file.getPath());
                    list.add(time);

                } else {
                    file.delete();
                }
            }
        }
        noteAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackClicked();
                break;
        }
    }

    private void onBackClicked() {
        // Leaves selection mode and clears every box and flag. IApplication.selectedPositions is
        // left as it is.
        IApplication.isSelectionMode = false;
        updateSelection(false, false);
    }

    /**
     * select sets the selected flag and showBox shows the selection box on every entry, headers
     * included.
     */
    private void updateSelection(boolean select, boolean showBox) {
        int size = photos.size();
        for (int i = 0; i < size; i++) {
            photos.get(i).setSelect(select);
            photos.get(i).setSelectShow(showBox);
        }
        noteAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The text is cleared before loadPhotos, so the grid ends up as the full list even if the
        // text change reaches searchNotes, which empties photos on empty text.
        searchEdit.setText("");
        loadPhotos();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        context.unregisterReceiver(receiver);
        IApplication.isSelectionMode = false;
        // Selection globals are reset here, so the next screen that uses them starts empty.
        IApplication.selectedPositions.clear();
        UndoRedoStateRegistry.removeListener(undoRedoListener);
        // Runs after the single removal. Any exception it throws is ignored, so destruction always
        // completes.
        try {
            UndoRedoStateRegistry.removeAllListeners();
        } catch (Exception e) {
        }
    }


    private void registerUndoRedoListener(View rootView) {
        // Both callbacks are empty. The listener is kept in a field so onDestroy can remove it.
        undoRedoListener = new UndoRedoStateListener() {
            @Override
            public void onRedoStateChanged(boolean canRedo) {

            }

            @Override
            public void onUndoStateChanged(boolean canUndo) {
            }
        };
        UndoRedoStateRegistry.addListener(undoRedoListener);
    }

    private void openNote(int position) {
        Intent intent = new Intent(getActivity(), ActivityNoteinfo.class);
        // Passes the whole entry at the clicked position as the notebean extra.
        intent.putExtra("notebean", photos.get(position));
        startActivity(intent);
    }

    private void searchNotes(Editable s) {
        // Empty text leaves an empty grid, not the full list, because photos is cleared without
        // even the actions entry.
        if (s.equals("") || s.length() == 0) {
            searchEdit.setHint(R.string.jn_search);
            photos.clear();
            noteAdapter.notifyDataSetChanged();
        } else {

            photos.clear();
            // Clearing the greenDAO session drops its cached entities, so the queries below read
            // current rows.
            IApplication.daoSession.clear();
            map.clear();
            list.clear();
            // As in loadPhotos, the actions entry comes first for handler message 1 to remove.
            photos.add(new PhotoDataBean(null, 2, null, null, false));
            List<File> files = FileUtils.listFilesWithSuffix(AppUtils.getImageDir(), "");
            if (files != null) {
                Collections.sort(files, new FileTimeComparator());
                HashMap<String, Boolean> category = new HashMap<String, Boolean>();
                for (int i = 0; i < files.size(); i++) {
                    File file = files.get(i);
                    String name = file.getName();
                    String[] names = file.getName().split("_");
                    String time = names[0];
                    // One query per file, matching the page time against the name's timestamp
                    // prefix.
                    List<PageEntity> queryList = IApplication.pageEntityDao.queryBuilder().
                            where(PageEntityDao.Properties.Time.eq(time)).build().list();
                    // The page name is the page row's; a file with no row matches nothing. The
                    // match is a plain substring test and is case-sensitive.
                    String pageName = queryList.isEmpty() ? "" : queryList.get(0).getName();
                    if (pageName.contains(s)) {
                        boolean shoucang = false;
                        if (queryList != null && queryList.size() > 0) {

                            if (queryList.get(0).isCollect()) {
                                shoucang = true;
                            }

                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
                            // Unlike loadPhotos, the day header here comes from the file's
                            // last-modified time, not from the name's timestamp.
                            Date date = new Date(file.lastModified());
                            String day = simpleDateFormat.format(date);
                            if (!category.containsKey(day)) {
                                category.put(day, true);
                                photos.add(new PhotoDataBean(day, 1, "", time, shoucang));
                            }
                            if (names.length == 1) {
                                photos.add(new PhotoDataBean(file.getPath(), 0, pageName, time, shoucang));
                            } else {
                                photos.add(new PhotoDataBean(file.getPath(), 0, name, time, shoucang));
                            }
                            map.put(time, file.getPath());
                            list.add(time);

                        } else {
                            file.delete();
                        }
                    }
                }
            }
            noteAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Keeps notes whose name timestamp lies between the start of the window and now. Example: days
     * 7 keeps today and the six days before it.
     */
    private void filterByDays(int days) {
        photos.clear();
        IApplication.daoSession.clear();
        map.clear();
        list.clear();
        photos.add(new PhotoDataBean(null, 2, null, null, false));
        List<File> files = FileUtils.listFilesWithSuffix(AppUtils.getImageDir(), "");
        if (files != null) {
            Collections.sort(files, new FileTimeComparator());
            HashMap<String, Boolean> category = new HashMap<String, Boolean>();
            for (int i = 0; i < files.size(); i++) {
                File file = files.get(i);
                String name = file.getName();
                String[] names = file.getName().split("_");
                String time = names[0];
                String pageName = name.substring(name.indexOf("_") + 1, name.length() - 4);
                long stamp = Long.parseLong(time);
                long now = System.currentTimeMillis();
                // A timestamp later than the current time is left out. The window start is
                // recomputed for each file.
                if (stamp >= startOfDays(days) && stamp <= now) {
                    List<PageEntity> queryList = IApplication.pageEntityDao.queryBuilder().
                            where(PageEntityDao.Properties.Time.eq(time)).build().list();
                    boolean shoucang = false;
                    if (queryList != null && queryList.size() > 0) {
                        if (queryList.get(0).isCollect()) {
                            shoucang = true;
                        }

                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
                        Date date = new Date(file.lastModified());
                        String day = simpleDateFormat.format(date);
                        if (!category.containsKey(day)) {
                            category.put(day, true);
                            photos.add(new PhotoDataBean(day, 1, "", time, shoucang));
                        }
                        if (names.length == 1) {
                            photos.add(new PhotoDataBean(file.getPath(), 0, queryList.get(0).getName(), time, shoucang));
                        } else {
                            photos.add(new PhotoDataBean(file.getPath(), 0, name, time, shoucang));
                        }
                        map.put(time, file.getPath());
                        list.add(time);

                    } else {
                        // Only files inside the window that have no page row are deleted; files
                        // outside the window are not checked.
                        file.delete();
                    }
                }
            }
        }
        noteAdapter.notifyDataSetChanged();
    }

    // Midnight at the start of the day (days - 1) days ago
    private long startOfDays(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Steps back days minus 1. Example: days 1 gives today, days 30 gives 29 days ago.
        // Calendar.add handles month and year rollover.
        calendar.add(Calendar.DATE, -(days-1));
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        Calendar todayStart = Calendar.getInstance();
        // The hour, minute and second are set to zero on the shifted date, in the default time
        // zone.
        todayStart.set(year, month, day, 0, 0, 0);
        return todayStart.getTimeInMillis();
    }

    /**
     * Hides the keyboard when the background is touched or clicked.
     */
    private void setupHideKeyboard(View rootView) {
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (getActivity().getCurrentFocus() != null &&
                            getActivity().getCurrentFocus().getWindowToken() != null) {
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                // Returning false leaves the touch unconsumed, so the click listener and other
                // handling still run.
                return false;
            }
        });

        rootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
    }

    // Two selected notes open the combine prompt
    private void checkCombinable() {
        // Requires exactly two, so a third selection does not open the prompt again.
        if (IApplication.selectedPositions.size() == 2) {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * The first two selected positions index photos as it stands now, after message 1 removed the
     * actions entry.
     */
    private void confirmCombine() {
        final int first = IApplication.selectedPositions.get(0);
        int second = IApplication.selectedPositions.get(1);
        final String firstName = photos.get(first).fileName;
        final String secondName = photos.get(second).fileName;
        final String firstTime = photos.get(IApplication.selectedPositions.get(0)).time;
        final String secondTime = photos.get(IApplication.selectedPositions.get(1)).time;
        // Stroke replay starts before the dialog appears, so it runs on its worker thread while
        // the user reads the prompt. drawDone later tells saveNote that it has finished.
        startCombine(firstTime, secondTime);
        new com.zhl.cbdialog.CBDialogBuilder(context).setTouchOutSideCancelable(false).setCancelable(true).
                c(false).setTitle("").o(2).setMessageTextSize(20).
                setMessage(String.format(ResourceUtils.getString(R.string.jn_jn_tip_combine2), firstName, secondName)).
                setMessageTextColor(ResourceUtils.getColor(R.color.black)).
                setCancelButtonText(ResourceUtils.getString(R.string.jn_tip_yno)).
                setConfirmButtonText(ResourceUtils.getString(R.string.jn_tip_yes)).
                setButtonClickListener(true, new com.zhl.cbdialog.CBDialogBuilder.onDialogbtnClickListener() {
                    @Override
                    public void onDialogbtnClick(Context context, Dialog dialog, int which) {
                        // which 1 is the confirm button: the naming step opens and every selection
                        // box is hidden. which 0 is cancel.
                        if (which == 1) {
                            showNameDialog(firstTime, secondTime);
                            IApplication.isSelectionMode = false;
                            updateSelection(false, false);
                        } else if (which == 0) {
                            IApplication.isSelectionMode = false;
                            // Declining rebuilds from disk, which brings back the actions entry
                            // and drops all selection marks.
                            loadPhotos();
                        }
                    }
                }).
                setDialogAnimation(com.zhl.cbdialog.CBDialogBuilder.DIALOG_ANIM_NORMAL).create().show();
    }

    private MySurface1View drawSurface;
    /**
     * These flags are shared between the worker threads of startCombine and saveToDb and the
     * countdown ticks in saveNote.
     */
    boolean drawDone;
    boolean saveDone;
    boolean saving;

    /**
     * Pen width and color are static fields of MySurface1View, so this setting reaches every
     * instance of that view.
     */
    private void setupDrawSurface(View rootView) {
        drawSurface = (MySurface1View) rootView.findViewById(R.id.mysurfaceview);
        ScreenScale.observeViewSize(drawSurface);
        MySurface1View.penWidth = 1;
        MySurface1View.penColor = Color.BLACK;
        drawSurface.setPaint(null);
    }

    /**
     * Copies of each replayed stroke, redrawn onto the surface before the merged image is saved.
     */
    List<DrawingInfo> drawings;
    /**
     * Strokes of both notes, first note then second. saveToDb writes these as the new page's
     * points.
     */
    private List<List<PointEntity>> points;

    private void startCombine(final String firstTime, final String secondTime) {

        if (IApplication.selectedPositions.size() > 0) {


            // Reset so that addDrawing starts a new list for this merge.
            drawings = null;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    drawDone = false;
                    drawSurface.clearCanvas();
                    points = loadCombinedPoints(firstTime, secondTime);
                    if (points != null && points.size() > 0) {
                        for (int i = 0; i < points.size(); i++) {
                            List<PointEntity> lines = points.get(i);
                            drawPoints(lines);
                        }
                    }

                    // The final redraw of all copied strokes waits 200 ms, and drawDone becomes
                    // true only after it.
                    SystemClock.sleep(200);
                    drawSurface.redraw(drawings);
                    drawDone = true;
                }
            }).start();
        }
    }

    /**
     * Replays one stroke on the surface and keeps a copy of it for the redraw.
     */
    private synchronized void drawPoints(List<PointEntity> lines) {
        drawSurface.drawStroke(lines);
        addDrawing();
    }

    private void addDrawing() {
        if (drawings == null) {
            drawings = new ArrayList<DrawingInfo>();
        }
        // Copy constructors are used, so later strokes that change the surface's current path or
        // paint leave the stored copy unchanged.
        Path path = new Path(drawSurface.getPath());
        Paint paint = new Paint(drawSurface.getPaint());
        drawings.add(new DrawingInfo(path, paint));
    }

    /**
     * Order matters: the first note's strokes come before the second's, both here and in the
     * replay.
     */
    private List<List<PointEntity>> loadCombinedPoints(String firstTime, String secondTime) {
        List<List<PointEntity>> points = new ArrayList<List<PointEntity>>();
        points.addAll(DatabaseUtils.getAnCombineNoteFromDb(firstTime));
        points.addAll(DatabaseUtils.getAnCombineNoteFromDb(secondTime));
        return points;
    }

    /**
     * Replays one point: state 1 starts a path, 2 extends it, and any other state ends it. Points
     * with intype 1 are converted to view coordinates first.
     */
    private synchronized void drawPoint(PointEntity point) {
        if (point.getIntype() == 1) {
            point = ScreenScale.toViewPoint(point);
        }
        if (point.getState() == 1) {
            drawSurface.touchStart(point.getX(), point.getY());
        } else if (point.getState() == 2) {
            drawSurface.touchMove(point.getX(), point.getY());
        } else {
            drawSurface.endPath();
        }
    }

    private void saveNote(final String name, final Long time) {
        // Both flags are reset so that values left from an earlier merge cannot start or end this
        // wait early.
        saveDone = false;
        saving = false;
        new DialogBuilder(context, com.zhl.cbdialog.CBDialogBuilder.DIALOG_STYLE_NORMAL).setCancelable(false)
                .setMessage(ResourceUtils.getString(R.string.jn_savingNwait))
                .setAnimation(com.zhl.cbdialog.CBDialogBuilder.DIALOG_ANIM_NORMAL).setCountDown(600, new DialogBuilder.DialogCallback() {
            @Override
            public void onFinish(Dialog dialog, TextView v) {
                dialog.dismiss();
            }

            @Override
            public void onTick(CountDownTimer timer, Dialog dialog, TextView v, Long leftTime) {
                Log.d("progressjinlai", saving + ":" + drawDone + ":" + saveDone);
                // saving makes the save start only once across ticks. While drawing is unfinished,
                // a later tick tries again.
                if (!saving && drawDone) {  //waiting for drawing done
                    drawSurface.redraw(drawings);
                    saveToDb(name, time);
                    saving = true;
                }

                // saveToDb's thread sets saveDone only after the image, the row and the deletions
                // are done. Cancelling the timer stops further ticks.
                if (saveDone) {
                    dialog.dismiss();
                    if (timer != null) {
                        timer.cancel();
                    }
                    loadPhotos();
                }
            }
        }).create().show();
    }

    private void showNameDialog(String firstTime, String secondTime) {
        final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
        dialog.setCanceledOnTouchOutside(false);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.custom_inputtext_view, null);
        dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        final EditText editText = (EditText) view.findViewById(R.id.et_pagename);
        ((StateButton) view.findViewById(R.id.statebutton_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //下面写保存的操作
                String pageName = editText.getText().toString();
                // A name must be 1 to 8 characters. An empty name, or for example a 9-character
                // one, shows a toast and keeps the dialog open.
                if (pageName.isEmpty()) {
                    Toast.makeText(context, R.string.jn_cantnull, Toast.LENGTH_SHORT).show();
                    return;
                } else if (pageName.length() > 8) {
                    Toast.makeText(context, R.string.jn_toolong, Toast.LENGTH_SHORT).show();
                    return;
                }
                // A selection must still be present; otherwise the tap does nothing and the dialog
                // stays open.
                if (IApplication.selectedPositions.size() > 0) {
                    Long time = System.currentTimeMillis();
                    // As on the other writing screens, the millis value is the page's time key
                    // and its image's name; the name goes into the page row.
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    dialog.dismiss();
                    saveNote(pageName, time);
                } else {
                    return;
                }
            }
        });
        ((StateButton) view.findViewById(R.id.statebutton_cancle)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // Cancelling saves nothing and reloads the list, which clears selection mode's
                // boxes and restores the actions entry.
                loadPhotos();
                dialog.dismiss();
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        dialog.show();
    }

    private void saveToDb(final String name, final Long time) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The image is named by the millis value. Only a successful save leads to the row
                // insert, the deletions and saveDone. On failure saveNote's dialog waits until its
                // countdown ends.
                boolean saved = drawSurface.saveImage("" + time);

                if (saved) {
                    DatabaseUtils.insertDB(time, name, points, false);
                    deleteSelected();
                    saveDone = true;
                }
            }
        }).start();
    }

    /**
     * Deletes the page row by time and the image by its path for each selected position. The
     * positions are read from IApplication.selectedPositions.
     */
    private void deleteSelected() {
        // Runs on saveToDb's worker thread. The size is read once, before the loop.
        int size = IApplication.selectedPositions.size();
        for (int j = 0; j < size; j++) {
            Integer i = IApplication.selectedPositions.get(j);
            // For each selected entry, its page row is removed by the entry's time and its file by
            // its path.
            DatabaseUtils.deleteNote(photos.get(i).getTime());
            FileUtils.deleteFile(photos.get(i).pathOrdate);
            // Integer argument: removes by object, not by index
            photos.remove(i);
        }
    }

}
