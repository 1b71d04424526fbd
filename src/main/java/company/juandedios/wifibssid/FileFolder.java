/*
 * Browses external storage one directory at a time, keeping the current path in actual and
 * returning entry names in one shared list that each listing call refills. getFilesFolder descends
 * into a named child and getCdFolder climbs to the parent. isFile, fileExtension and getJsonFile
 * resolve a name against the current directory, so they depend on the order in which the user has
 * moved.
 */
package company.juandedios.wifibssid;

import android.content.Context;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class FileFolder {

    Context context;
    File[] fileRoot;
    String folder = "";
    String folderOld = "";
    String folderOldCd = "";
    String actual = "";
    File file;
    ArrayList<String> arrayFolder = new ArrayList<>();
    String getAbsoluteFolder;

    public FileFolder(Context context) {

        this.context = context;
        fileRoot = new File(String.valueOf(Environment.getExternalStorageDirectory())).listFiles();
        actual = String.valueOf(Environment.getExternalStorageDirectory());
    }

    public ArrayList<String> getFilesRoot() {

        int i = 0;
        // The list is not cleared and names go in at indexes 0, 1, 2 and on, so root names land
        // ahead of anything it already holds.
        for (File f : fileRoot) {
            arrayFolder.add(i, f.getName());
            i++;
        }
        return arrayFolder;
    }

    public File getFile() {

        return null;
    }

    public ArrayList<String> getFilesFolder(String selectFolder) {



        String forder = actual + "/" + selectFolder;
        folderOldCd = folderOld;
        // actual moves to the chosen path even when it cannot be listed, while folderOld changes
        // only when entries are found.
        actual = new File(forder).getPath();
        int i = 1;

        File[] file = new File(forder).listFiles();

        // A null listing (not a directory or unreadable) and an empty one both return a list
        // holding just the back item.
        if (file == null) {

            arrayFolder.clear();
            arrayFolder.add(0, context.getString(R.string.back));
            return arrayFolder;
        } else if (file.length == 0){
            arrayFolder.clear();
            arrayFolder.add(0, context.getString(R.string.back));
            return arrayFolder;
        } else {

            arrayFolder.clear();
            arrayFolder.add(0, context.getString(R.string.back));
            // Each entry is inserted right after the "back" item
            for (File f : file) {


                // Because i stays 1, names end up in reverse listFiles order.
                arrayFolder.add(i, f.getName());
            }

            folderOld = forder;
            return arrayFolder;
        }
    }

    public ArrayList<String> getCdFolder() {


        int i;

        String forder = new File(actual).getParent();

        arrayFolder.clear();

        // When the parent is the storage root, the back item is left out and names start at index
        // 0.
        if (forder.equalsIgnoreCase(String.valueOf(Environment.getExternalStorageDirectory()))) {
            i = 0;
        } else {
            arrayFolder.add(0, context.getString(R.string.back));
            i = 1;
        }

        for (File f : new File(forder).listFiles()) {
            arrayFolder.add(i, f.getName());
            i++;
        }

        actual = forder;
        return arrayFolder;
    }

    public boolean isFile(String item) {
        return new File(actual + "/" + item).isFile();
    }

    public String fileExtension(String item) {
        return MimeTypeMap.getFileExtensionFromUrl(actual + "/" + item);
    }

    public String getJsonFile(String nameFile) {

        String jsonString = "";

        File fin = new File(actual + "/" + nameFile);
        try {
            BufferedReader br = new BufferedReader(new FileReader(fin));
            String line = "";
            // Line breaks are dropped when joining; if opening or reading fails, the text read so
            // far is returned, empty when the file is not found.
            while ((line = br.readLine()) != null) {
                jsonString = jsonString + line;
            }
            br.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return jsonString;
    }
}
