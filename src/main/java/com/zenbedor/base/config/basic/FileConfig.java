/*
 * Keeps an in-memory map of named groups, each holding named setting items, and moves it to and
 * from a UTF-8 text form made of bracketed group headers, name=value lines and # comments. load
 * merges the groups and items it parses from a stream into the current map, and also takes the
 * application and vendor names from the banner comment. The write, rename and delete methods
 * change the map and raise the dirty flag. flush checks that flag before rewriting an existing
 * file through save, and clears it only after save reports success. The group map is created
 * lazily by the first write or parsed header, so the read methods treat a null map as empty.
 */
package com.zenbedor.base.config.basic;

import com.zenbedor.base.log.LogMgr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FileConfig extends BaseConfig {

    private static final String TAG = "BaseConfig";

    /**
     * dirty flag
     */
    private boolean mDirty = false;

    /**
     * config groups
     */
    private Map<String, SettingSection> mGroups = null;

    public FileConfig() {
        super("fuciyuan for android", "www.example-vendor.example");
    }

    public FileConfig(String appName, String vendorName) {
        super(appName, vendorName);
    }

    @Override
    public final boolean deleteAll() {
        // Returns true whether or not anything was removed. The dirty flag rises only when groups
        // were actually cleared, so clearing an empty config leaves flush with nothing to write.
        if (mGroups != null && mGroups.size() > 0) {
            mGroups.clear();
            mDirty = true;
        }
        return true;
    }

    @Override
    public final boolean deleteGroup(String groupName) {
        if (mGroups != null && mGroups.size() > 0) {
            // Dirty only when the named group existed; an unknown name is still reported as
            // success.
            if (mGroups.remove(groupName) != null) {
                mDirty = true;
            }
        }
        return true;
    }

    @Override
    public final boolean deleteItem(String groupName, String itemName, boolean deleteEmptyGroup) {
        if (mGroups != null && mGroups.size() > 0) {
            SettingSection group = mGroups.get(groupName);
            if (group == null) {
                return true;
            }

            if (group.remove(itemName) != null) {
                mDirty = true;
            }
            // The empty-group check runs even when the item was absent, so with deleteEmptyGroup
            // set, an already empty group is removed and marked dirty.
            if (group.isEmpty() && deleteEmptyGroup) {
                mGroups.remove(groupName);
                mDirty = true;
            }
        }
        return true;
    }

    @Override
    public final boolean flush(String fileName) {
        // Nothing is written unless a change is pending and a name is given; a clean config
        // returns false here.
        if (mDirty && fileName != null && fileName.length() != 0) {
            FileOutputStream stm = null;
            try {
                File file = new File(fileName);
                // Only an existing regular file is rewritten, and a missing path returns false
                // without creating a file. Opening the stream below truncates the file before save
                // writes the new contents.
                if (!file.isFile() || !file.exists()) {
                    return false;
                }
                stm = new FileOutputStream(fileName);
                boolean bRet = save(stm);
                // A failed save keeps the dirty flag, so a later flush tries again.
                if (bRet) {
                    mDirty = false;
                }
                return bRet;
            }
            catch (FileNotFoundException e) {
            }
            finally {
                if (stm != null) {
                    try {
                        stm.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return false;
    }

    @Override
    public final boolean hasGroup(String key) {
        // The lookup is exact and case-sensitive, unlike the equalsIgnoreCase shortcut in
        // renameGroup.
        return (mGroups != null) ? mGroups.containsKey(key) : false;
    }

    @Override
    public final boolean hasItem(String key, String option) {
        if (mGroups == null || mGroups.size() == 0) {
            return false;
        }

        // A null group name searches every group and answers true at the first one holding the
        // item.
        if (key != null) {
            SettingSection group = mGroups.get(key);
            return group != null && group.get(option) != null;
        }
        else {
            for (SettingSection section : mGroups.values()) {
                if (section.get(option) != null) {
                    return true;
                }
            }
            return false;
        }
    }

    @Override
    public final String readString(String key, String option, String defValue) {
        if (mGroups == null || mGroups.size() == 0) {
            return defValue;
        }

        SettingSection group = mGroups.get(key);
        if (group == null) {
            return defValue;
        }

        SettingSection.SettingItem item = group.get(option);
        if (item == null) {
            return defValue;
        }

        // An item that is present but has a null value also yields the default, so callers cannot
        // tell it apart from a missing one.
        if (item.getValue() != null) {
            return item.getValue();
        }

        return defValue;
    }

    @Override
    public final boolean renameGroup(String oldGroupName, String newGroupName) {
        if (oldGroupName != null && newGroupName != null) {
            // Names that differ only in case count as already renamed and return true without
            // touching the map, even when no such group exists. Because map keys are
            // case-sensitive, a rename from net to NET changes nothing.
            if (oldGroupName.equalsIgnoreCase(newGroupName)) {
                return true;
            }
        }

        if (mGroups == null || mGroups.size() == 0) {
            return false;
        }

        // The lookup uses the old name exactly as the group was stored.
        SettingSection group = mGroups.get(oldGroupName);
        if (group != null) {
            // The section's own name and its map key both change, and save writes headers from
            // the map key.
            mGroups.remove(oldGroupName);
            group.setName(newGroupName);
            mGroups.put(newGroupName, group);
            mDirty = true;
            return true;
        }
        return false;
    }

    @Override
    public boolean renameItem(String sectionName, String oldItemName, String newItemName) {
        // As in renameGroup, names equal apart from case return true with nothing changed, but
        // only when a group name is given.
        if (sectionName != null && oldItemName != null && oldItemName.equalsIgnoreCase(newItemName)) {
            return true;
        }

        if (mGroups == null || mGroups.size() == 0) {
            return false;
        }

        SettingSection group = mGroups.get(sectionName);
        if (group != null) {
            SettingSection.SettingItem item = group.get(oldItemName);
            if (item != null) {
                item.setName(newItemName);
                mDirty = true;
                return true;
            }
        }

        return false;
    }

    @Override
    public synchronized final boolean save(OutputStream stm) {
        // A config that never had a group written or loaded has no map, so it produces no output
        // at all, not even the banner.
        if (mGroups == null) {
            return false;
        }

        OutputStreamWriter ows;
        try {
            ows = new OutputStreamWriter(stm, "utf-8");
        }
        catch (UnsupportedEncodingException e) {
            return false;
        }

        // Closing this writer in the finally block also closes the caller's stream, so a stream
        // passed to save cannot be written to afterwards.
        PrintWriter pw = new PrintWriter(ows);
        try {
            // The banner is six lines, each 45 characters wide when the names fit: a row of #, a
            // blank framed row, the application row, the vendor row, another blank framed row and
            // a closing row of #.
            if (getAppName() != null || getVendorName() != null) {
                String split = "#############################################";
                int num = split.length();
                pw.println(split);

                // With start 1 and end 44, the inner 43 characters become spaces between the two #
                // borders.
                int start = 1, end = num - 1;
                pw.print('#');
                pw.print(split.substring(start, end).replace('#', ' '));
                pw.println('#');

                String unit = "#############################################";

                StringBuilder sb = new StringBuilder();
                sb.append("Application: ");
                if (getAppName() != null) {
                    sb.append(getAppName());
                }
                int appLen = sb.length();

                pw.print('#');
                // Characters 1 to 7 of the unit give a seven-space indent, so the label starts at
                // column 8 and the padding below begins at 8 plus the label length.
                pw.print(unit.substring(1, 8).replace('#', ' '));
                pw.print(sb.toString());
                // Names of up to 23 characters fit within column 44. A longer name gets no padding
                // and the line runs wider.
                pw.print(unit.substring(Math.min(8 + appLen, unit.length() - 1), unit.length() - 1).replace('#', ' '));
                pw.println('#');

                sb.setLength(0);
                sb.append("Vendor: ");
                if (getVendorName() != null) {
                    sb.append(getVendorName());
                }
                int vendLen = sb.length();

                pw.print('#');
                pw.print(unit.substring(1, 8).replace('#', ' '));
                pw.print(sb.toString());
                // Same width rule as the application line. "Vendor: " is 8 characters, so vendor
                // names of up to 28 characters get padding; a longer one runs wider.
                pw.print(unit.substring(Math.min(8 + vendLen, unit.length() - 1), unit.length() - 1).replace('#', ' '));
                pw.println('#');

                pw.print('#');
                pw.print(unit.substring(1, num - 1).replace('#', ' '));
                pw.println('#');

                pw.println(split);
            }

            // Groups are written in the map's iteration order, which a HashMap does not tie to
            // insertion or name. The group order in the file can therefore differ from the order
            // of writes or from the loaded file.
            for (Map.Entry<String, SettingSection> item : mGroups.entrySet()) {
                pw.print('[');
                pw.print(item.getKey());
                pw.println(']');

                SettingSection group = item.getValue();
                if (!group.isEmpty()) {
                    for (Map.Entry<String, SettingSection.SettingItem> subitem : group.items().entrySet()) {
                        // load reads back only lines that have an equals sign and a name passing
                        // its pattern, so a round trip depends on the item's toString producing
                        // that form.
                        pw.println(subitem.getValue().toString());
                    }
                }
                // A blank line separates groups; load skips blank lines without dropping a pending
                // comment.
                pw.println();
                pw.flush();
            }

            return true;
        }
        catch (Exception e) {
            LogMgr.e(TAG, e);
        }
        finally {
            try {
                pw.close();
            }
            catch (Exception e) {
                LogMgr.e(TAG, e);
            }
            try {
                ows.close();
            }
            catch (Exception e) {
                LogMgr.e(TAG, e);
            }
        }

        return false;
    }

    @Override
    public boolean writeString(String key, String option, String value, String comment) {
        SettingSection group = null;
        if (mGroups == null) {
            // The map is created on the first write, so hasGroup and the other readers see null
            // until then.
            mGroups = Collections.synchronizedMap(new HashMap<String, SettingSection>());
        }
        else {
            group = mGroups.get(key);
        }

        if (group == null) {
            group = new SettingSection(this, key);
            mGroups.put(key, group);
        }

        SettingSection.SettingItem item = group.add(option);
        item.setValue(value);
        item.setComment(comment);

        // Dirty is raised unconditionally, even when the value written equals the stored one.
        mDirty = true;

        return true;
    }

    /**
     * Performs the same lazy creation and get-or-create as writeString. load uses it so that
     * parsed headers and the default group reuse an existing group of the same name and merge into
     * it.
     */
    private SettingSection addGroup(String key) {
        SettingSection group = null;
        if (mGroups == null) {
            mGroups = Collections.synchronizedMap(new HashMap<String, SettingSection>());
        }
        else {
            group = mGroups.get(key);
        }

        if (group == null) {
            group = new SettingSection(this, key);
            mGroups.put(key, group);
        }

        return group;
    }

    /**
     * Parsing adds to whatever groups are already held, never clears them and never raises the
     * dirty flag. A freshly loaded config is therefore not rewritten by flush until something
     * changes.
     */
    public boolean load(InputStream inStream) {
        boolean bRet = false;
        BufferedReader br;
        try {
            br = new BufferedReader(new InputStreamReader(inStream, "utf-8"), 2048);
        }
        catch (Exception e) {
            return false;
        }

        SettingSection group = null;
        String comment = null;
        // True is returned only when the end of the stream is reached. A read error stops the loop
        // with false, but the groups and items read before it stay in the map.
        while (true) {
            String readLine = null;
            try {
                if ((readLine = br.readLine()) == null) {
                    bRet = true;
                    break;
                }
            }
            catch (IOException e) {
                break;
            }

            String lineshape = readLine.trim();
            // Comment text pending from earlier # lines is discarded at every header, so comments
            // directly above a header are not kept.
            if (lineshape.startsWith("[")) {
                // a malformed group header drops the current group and pending comment
                if (!lineshape.endsWith("]")) {
                    group = null;
                    comment = null;
                    continue;
                }

                String subline = lineshape.substring(1, lineshape.length() - 1);
                subline = subline.trim();
                // An empty header such as [ ] is treated the same way, so the items after it land
                // in the group named default.
                if (subline.length() == 0) {
                    group = null;
                    comment = null;
                    continue;
                }

                group = addGroup(subline);
                comment = null;
            }
            else if (lineshape.startsWith("#")) {
                // Any # line containing Application: sets the application name, whether or not it
                // sits in the banner. One character after the colon is skipped, then the text is
                // cut at the next # and trimmed, so #       Application: demo     # yields demo.
                String keyLine = new String("Application:");
                int id = lineshape.indexOf(keyLine);
                if (id != -1) {
                    String appName = lineshape.substring(id + keyLine.length() + 1);
                    int lastId = appName.indexOf("#");
                    if (lastId != -1) {
                        appName = appName.substring(0, lastId);
                    }
                    appName = appName.trim();
                    setAppName(appName);
                    continue;
                }

                // Vendor lines follow the same rule, so #       Vendor: abc     # sets abc.
                keyLine = new String("Vendor:");
                id = lineshape.indexOf(keyLine);
                if (id != -1) {
                    String vendorName = lineshape.substring(id + keyLine.length() + 1);
                    int lastId = vendorName.indexOf("#");
                    if (lastId != -1) {
                        vendorName = vendorName.substring(0, lastId);
                    }
                    vendorName = vendorName.trim();
                    setVendorName(vendorName);
                    continue;
                }

                // Other # lines, including banner rows of spaces or hashes, are joined with CRLF
                // into a pending comment; the first group header then discards that banner text.
                String line = lineshape.substring(1);
                if (comment != null) {
                    comment += "\r\n";
                    comment += line;
                }
                else {
                    comment = line;
                }
            }
            else if (lineshape.length() > 0) {
                int pos;
                if ((pos = lineshape.indexOf("=")) != -1) {
                    String name = lineshape.substring(0, pos).trim();
                    String value = lineshape.substring(pos + 1).trim();
                    // 此处需要检查name的合法性：以字母开头，仅包含字母、数字、下划线和点
                    if (name.matches("^[a-zA-Z]+[\\.\\w]+$")) {
                        if (group == null) {
                            // Items before any valid header go into a group named default, which
                            // is created once and then reused.
                            group = addGroup("default");
                        }

                        SettingSection.SettingItem item = group.add(name);
                        // An empty value adds the item without setting a value, but any pending
                        // comment is still attached.
                        if (value != null && value.length() > 0) {
                            String comment1 = null;
                            pos = value.indexOf("#");
                            // Text after the first # in the value becomes an inline comment
                            // appended to the pending one. For example, port = 80 # http with a
                            // pending main port gives value 80 and comment main port CRLF http, so
                            // a value read this way never contains #.
                            if (pos != -1) {
                                comment1 = value.substring(pos + 1).trim();
                                if (comment != null) {
                                    comment1 = comment + "\r\n" + comment1;
                                }
                                value = value.substring(0, pos).trim();
                            }
                            item.setValue(value);
                            if (comment1 != null) {
                                comment = comment1;
                            }
                        }
                        if (comment != null) {
                            item.setComment(comment);
                        }
                    }
                }
                else {
                    LogMgr.w(TAG, "invalid item line: " + lineshape);
                }
                // Every line with content that is not a header or # line consumes the pending
                // comment, so it never carries on to a later item.
                comment = null;
            }
        }

        try {
            br.close();
        }
        catch (Exception e) {
            LogMgr.e(TAG, e);
        }

        return bRet;
    }

    /**
     * Empty groups count too, such as those kept after deleteItem without deleteEmptyGroup.
     */
    public int getGroupNum() {
        return mGroups != null ? mGroups.size() : 0;

    }
}
