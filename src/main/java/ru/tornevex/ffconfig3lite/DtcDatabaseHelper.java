/*
 * Keeps a bundled SQLite database on external storage and reads localized text from it.
 * prepareDatabase makes sure dtc.db exists under the app's external files dir with the expected
 * byte length, and unzips it from a raw resource if not. openDatabase then opens that file and
 * stores the handle in MainActivity.database, which every query method reads, so it must run
 * before any lookup. Each lookup picks Russian or English columns by comparing
 * MainActivity.systemLanguage with "русский". The lookups also reuse shared static and instance
 * fields as scratch storage for row values and result arrays.
 */
package ru.tornevex.ffconfig3lite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipInputStream;

/**
 * Extends SQLiteOpenHelper, but the lookups do not use the helper's own database; they all query
 * the connection that openDatabase places in MainActivity.database.
 */
public class DtcDatabaseHelper extends SQLiteOpenHelper{

    /**
     * Static and empty until prepareDatabase fills it, so any code reading it before that call
     * sees an empty string.
     */
    public static String databaseDir = "";
    public static String logDir = "";
    /**
     * Shared scratch value: getDescriptionByCode returns it and getDataLines overwrites it per
     * row. Because it is static, every instance writes to the same field.
     */
    private static String description = "";
    private static String russianText = "";
    private static String englishText = "";
    /**
     * Scratch holders for the id, us and ru columns of the row being copied; each loop pass
     * overwrites them before they are stored.
     */
    private static String rowId = "";
    /**
     * Passed as the type argument of getExternalFilesDir. extractDatabase, prepareDatabase and
     * openDatabase must all pass the same value so they agree on where dtc.db lives.
     */
    private static String databasesSubdir = "/databases/";
    private static String logSubdir = "/LOG/";
    /**
     * Replaced by a new array on each call to getMenuItems or a getSync*DE0*Rows method. Arrays
     * returned by earlier calls keep their contents.
     */
    private String[][] menuItems;
    /**
     * Each row has three slots, but only [0] (id) and [1] (localized text) are written, so [2]
     * stays null.
     */
    private String[][] tableRows;
    private String[] dataLines;

    /**
     * Used to open the raw resource and to resolve the external files directories.
     */
    private final Context context;

    /**
     * Never called in practice, because the constructor always passes version 1. Content comes
     * from the bundled archive, not from schema migrations.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public DtcDatabaseHelper(Context context) {
        // Registers a helper database named dtc.db at version 1 with the default cursor factory.
        // onCreate runs only when that helper database is first created.
        super(context, "dtc.db" , null, 1);
        this.context = context;
    }

    // Unpacks the zipped database from raw resources into the external files dir
    private void extractDatabase() throws IOException {

        // FileOutputStream creates or truncates the target, so any partial or stale dtc.db is
        // replaced from scratch.
        InputStream zip = context.getResources().openRawResource(R.raw.database);
        File databaseFile = new File(context.getExternalFilesDir(databasesSubdir), "dtc.db" );
        OutputStream os = new FileOutputStream(databaseFile.getAbsolutePath());
        if (AppState.debug) System.out.println("Загрузил базу");
        BufferedInputStream bstream = new BufferedInputStream(zip);
        ZipInputStream zis = new ZipInputStream(bstream);
        try {
            // Each zip entry's bytes are appended to the same output file in archive order. A
            // single-entry archive therefore yields exactly that entry's contents.
            while (zis.getNextEntry() != null) {
                byte[] buffer = new byte[1024];
                int count;

                // ZipInputStream.read returns -1 at the end of the current entry, not of the whole
                // archive. Without the outer getNextEntry loop, only the first entry would be
                // copied.
                while ((count = zis.read(buffer)) != -1) {
                    os.write(buffer, 0, count);
                }
            }
        }
        finally {
            // Runs even when reading or writing throws. The exception then still propagates to
            // prepareDatabase.
            zis.close();
            os.flush();
            os.close();
            zip.close();
        }

    }

    /**
     * For example, on a fresh install dbFile does not exist and length() is 0, so extraction runs.
     * A file of exactly 17760256 bytes is left untouched, and a truncated or different-size file
     * is re-extracted.
     */
    public void prepareDatabase()  {

        File dbPath = context.getExternalFilesDir(databasesSubdir);
        File logPath = context.getExternalFilesDir(logSubdir);
        // Although written through this, both fields are static, so the paths become visible
        // class-wide to every reader of DtcDatabaseHelper.databaseDir and logDir.
        this.databaseDir = dbPath.toString();
        this.logDir  = logPath.toString();
        dbPath.mkdirs();
        logPath.mkdirs();
        File dbFile = new File(dbPath, "dtc.db" );
        // File.length() returns 0 for a missing file. A file of 2^31 bytes or more would not fit
        // an int, so parseInt would throw NumberFormatException.
        String size = String.valueOf(dbFile.length());
        int intSize = Integer.parseInt(size);

        // Re-extracts when the file is missing or its length differs from 17760256 bytes. The
        // non-short-circuit | means both sides are always evaluated.
        if(!dbFile.exists()|intSize!=17760256){
            try {
                // A failure here is only printed. extractDatabase still runs, because its
                // FileOutputStream creates the file itself.
                dbFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                extractDatabase();
            } catch (IOException e) {
                // Converts the checked IOException into an unchecked Error, so callers such as
                // onCreate need no catch and a failed copy ends the call abruptly.
                throw new Error("Error copying database", e);
            }
        }
    }

    /**
     * Creates no tables in the helper's own database. It only makes sure the external copy exists.
     */
    @Override
    public void onCreate(SQLiteDatabase db)  {
        prepareDatabase();
    }

    /**
     * Looks up one code with a bound parameter, so searchString needs no quoting. When several
     * rows match, each pass overwrites description, so the last row wins. Results: a match gives
     * its text plus "\n". Russian with no match tries the English table, then gives "\n" if that
     * also fails. Any other language with no match gives "".
     */
    public String getDescriptionByCode(String searchString){

        Cursor cursor;
        int count = 0;
        // Non-Russian lookups read table dtc, column disus. Russian lookups read dtc_ru, column
        // disru.
        if (!MainActivity.systemLanguage.equals("русский")){
            cursor = MainActivity.database.rawQuery("SELECT * FROM dtc WHERE code=?", new String[]{searchString});
        } else{
            cursor = MainActivity.database.rawQuery("SELECT * FROM dtc_ru WHERE code=?", new String[]{searchString});
        }

        if (cursor.moveToFirst()) {
            do {
                if(count==0)cursor.moveToFirst();
                //Разбираем
                if (!MainActivity.systemLanguage.equals("русский"))
                    description = cursor.getString(cursor.getColumnIndex("disus")) + "\n";
                else
                    description = cursor.getString(cursor.getColumnIndex("disru")) + "\n";

                count++;
            }
            while (cursor.moveToNext());


        } else {
            //вот тут ищем по английской базе, если русская не нашла
            description = "";
            if (MainActivity.systemLanguage.equals("русский")){
                if (AppState.debug) System.out.println("Ничего не найдено, пробуем поиск по англ базе");
                // The first cursor is closed before the variable is reassigned; the close after
                // the if/else then releases the second cursor.
                cursor.close();
                // Same query and column as the non-Russian path. An untranslated code still
                // returns English text, for example a code present in dtc but not in dtc_ru.
                cursor = MainActivity.database.rawQuery("SELECT * FROM dtc WHERE code=?", new String[]{searchString});

                if (cursor.moveToFirst()) {
                    do {
                        if(count==0)cursor.moveToFirst();
                        //Разбираем
                        description = cursor.getString(cursor.getColumnIndex("disus")) + "\n";
                        count++;
                    }
                    while (cursor.moveToNext());
                } else {
                    if (AppState.debug) System.out.println("Ничего не найдено и в английской базе");
                    description = "\n"; // в слечае если ничего не нашли в обоих
                }
            }

            if (AppState.debug) System.out.println("Ничего не найдено");
        }
        // Closes whichever cursor the variable holds at this point: the original one, or the
        // English fallback cursor.
        cursor.close();
        return description;
    }

    /**
     * Returns one [id, text] pair per row of the menu table, in cursor order. An empty table gives
     * a zero-length array, not null. No exception handling here, so a missing table or column
     * throws to the caller.
     */
    public String[][] getMenuItems(){

        Cursor cursor = MainActivity.database.rawQuery("SELECT * FROM menu ", null);
        int count = 0;
        // Sized from getCount before iterating, so count never exceeds the array length while the
        // cursor walks the rows.
        menuItems = new String[cursor.getCount()][2];

        if (cursor.moveToFirst()) {

                do {
                    if(count==0)cursor.moveToFirst();

                    //Разбираем
                    rowId = cursor.getString(cursor.getColumnIndex("id"));
                    englishText = cursor.getString(cursor.getColumnIndex("us"));
                    russianText = cursor.getString(cursor.getColumnIndex("ru"));

                    menuItems[count][0] = rowId;
                    // Column choice follows the same "русский" test as getDescriptionByCode.
                    if (MainActivity.systemLanguage.equals("русский"))menuItems[count][1] = russianText;
                    else menuItems[count][1] = englishText;

                    count++;
                }
                while (cursor.moveToNext());


        } else {
            if (AppState.debug) System.out.println("Ничего не найдено");
        }
        cursor.close();
        return menuItems;
    }

    /**
     * The table name is concatenated into the SQL as given. Any exception, such as a missing table
     * or a missing id/us/ru column, is caught and turned into an empty result.
     */
    public String[][] getTableRows(String table){

        try {

            Cursor cursor = MainActivity.database.rawQuery("SELECT * FROM " + table, null);

            int count = 0;
            // For example, a table of 4 rows gives a 4x3 array whose rows look like [id, text,
            // null].
            tableRows = new String[cursor.getCount()][3];

            if (cursor.moveToFirst()) {

                do {
                    if (count == 0) cursor.moveToFirst();

                    //Разбираем
                    rowId = cursor.getString(cursor.getColumnIndex("id"));
                    englishText = cursor.getString(cursor.getColumnIndex("us"));
                    russianText = cursor.getString(cursor.getColumnIndex("ru"));

                    tableRows[count][0] = rowId;
                    if (MainActivity.systemLanguage.equals("русский"))
                        tableRows[count][1] = russianText;
                    else tableRows[count][1] = englishText;
                    count++;
                }
                while (cursor.moveToNext());


            } else {
                if (AppState.debug) System.out.println("Ничего не найдено");
            }
            cursor.close();
        } catch (Exception e) {
            // A zero-length array lets callers iterate without a null check when the table is
            // absent.
            tableRows = new String[0][0];
            if (AppState.debug) System.out.println("Нет таблицы");
            e.printStackTrace();
        }

        return tableRows;
    }

    /**
     * Wraps the name in single quotes, which SQLite accepts where a table name is expected. Unlike
     * getTableRows there is no catch, so a missing table or data column throws to the caller.
     */
    public String[] getDataLines(String table){

        Cursor cursor = MainActivity.database.rawQuery("SELECT * FROM '" + table + "'", null);
        int count = 0;
        dataLines = new String[cursor.getCount()];

        if (cursor.moveToFirst()) {

            do {
                if(count == 0) cursor.moveToFirst();
                //Разбираем
                description = cursor.getString(cursor.getColumnIndex("data")) + "\r";
                dataLines[count]= description;
                count++;
            }
            while (cursor.moveToNext());


        } else {
            if (AppState.debug) System.out.println("Ничего не найдено");
        }
        cursor.close();
        return dataLines;
    }

    /**
     * Builds the table name from a fixed prefix plus VendCode, then strips every apostrophe from
     * the whole name. For example, "12'3" becomes Sync2DE00N123. The rest matches getTableRows,
     * including the empty result when the table is missing.
     */
    public String[][] getSync2DE00NRows(String VendCode){

        VendCode = "Sync2DE00N" + VendCode;
        VendCode = VendCode.replaceAll("'", "");

        try {

            Cursor cursor = MainActivity.database.rawQuery("SELECT * FROM " + VendCode, null);

            int count = 0;
            tableRows = new String[cursor.getCount()][3];

            if (cursor.moveToFirst()) {

                do {
                    if (count == 0) cursor.moveToFirst();

                    //Разбираем
                    rowId = cursor.getString(cursor.getColumnIndex("id"));
                    englishText = cursor.getString(cursor.getColumnIndex("us"));
                    russianText = cursor.getString(cursor.getColumnIndex("ru"));

                    tableRows[count][0] = rowId;
                    if (MainActivity.systemLanguage.equals("русский"))
                        tableRows[count][1] = russianText;
                    else tableRows[count][1] = englishText;
                    count++;
                }
                while (cursor.moveToNext());


            } else {
                if (AppState.debug) System.out.println("Ничего не найдено");
            }
            cursor.close();
        } catch (Exception e) {
            tableRows = new String[0][0];
            if (AppState.debug) System.out.println("Нет таблицы");
            e.printStackTrace();
        }

        return tableRows;
    }

    /**
     * Same as getSync2DE00NRows, with the Sync2DE01N prefix.
     */
    public String[][] getSync2DE01NRows(String VendCode){

        VendCode = "Sync2DE01N" + VendCode;
        VendCode = VendCode.replaceAll("'", "");

        try {

            Cursor cursor = MainActivity.database.rawQuery("SELECT * FROM " + VendCode, null);

            int count = 0;
            tableRows = new String[cursor.getCount()][3];

            if (cursor.moveToFirst()) {

                do {
                    if (count == 0) cursor.moveToFirst();

                    //Разбираем
                    rowId = cursor.getString(cursor.getColumnIndex("id"));
                    englishText = cursor.getString(cursor.getColumnIndex("us"));
                    russianText = cursor.getString(cursor.getColumnIndex("ru"));

                    tableRows[count][0] = rowId;
                    if (MainActivity.systemLanguage.equals("русский"))
                        tableRows[count][1] = russianText;
                    else tableRows[count][1] = englishText;
                    count++;
                }
                while (cursor.moveToNext());


            } else {
                if (AppState.debug) System.out.println("Ничего не найдено");
            }
            cursor.close();
        } catch (Exception e) {
            tableRows = new String[0][0];
            if (AppState.debug) System.out.println("Нет таблицы");
            e.printStackTrace();
        }

        return tableRows;
    }

    /**
     * Same as getSync2DE00NRows, with the Sync2DE03N prefix.
     */
    public String[][] getSync2DE03NRows(String VendCode){

        VendCode = "Sync2DE03N" + VendCode;
        VendCode = VendCode.replaceAll("'", "");

        try {

            Cursor cursor = MainActivity.database.rawQuery("SELECT * FROM " + VendCode, null);

            int count = 0;
            tableRows = new String[cursor.getCount()][3];

            if (cursor.moveToFirst()) {

                do {
                    if (count == 0) cursor.moveToFirst();

                    //Разбираем
                    rowId = cursor.getString(cursor.getColumnIndex("id"));
                    englishText = cursor.getString(cursor.getColumnIndex("us"));
                    russianText = cursor.getString(cursor.getColumnIndex("ru"));

                    tableRows[count][0] = rowId;
                    if (MainActivity.systemLanguage.equals("русский"))
                        tableRows[count][1] = russianText;
                    else tableRows[count][1] = englishText;
                    count++;
                }
                while (cursor.moveToNext());


            } else {
                if (AppState.debug) System.out.println("Ничего не найдено");
            }
            cursor.close();
        } catch (Exception e) {
            tableRows = new String[0][0];
            if (AppState.debug) System.out.println("Нет таблицы");
            e.printStackTrace();
        }

        return tableRows;
    }

    /**
     * Reads the fixed table Sync2DE00 into [id, text] pairs and writes them into menuItems, like
     * getMenuItems. With no catch, a missing table throws instead of returning an empty array.
     */
    public String[][] getSync2DE00Rows(){

        Cursor cursor = MainActivity.database.rawQuery("SELECT * FROM Sync2DE00 ", null);
        int count = 0;
        menuItems = new String[cursor.getCount()][2];

        if (cursor.moveToFirst()) {

            do {
                if(count==0)cursor.moveToFirst();

                //Разбираем
                rowId = cursor.getString(cursor.getColumnIndex("id"));
                englishText = cursor.getString(cursor.getColumnIndex("us"));
                russianText = cursor.getString(cursor.getColumnIndex("ru"));

                menuItems[count][0] = rowId;
                if (MainActivity.systemLanguage.equals("русский"))menuItems[count][1] = russianText;
                else menuItems[count][1] = englishText;

                count++;
            }
            while (cursor.moveToNext());


        } else {
            if (AppState.debug) System.out.println("Ничего не найдено");
        }
        cursor.close();
        return menuItems;
    }

    /**
     * Same as getSync2DE00Rows for table Sync2DE01.
     */
    public String[][] getSync2DE01Rows(){

        Cursor cursor = MainActivity.database.rawQuery("SELECT * FROM Sync2DE01 ", null);
        int count = 0;
        menuItems = new String[cursor.getCount()][2];

        if (cursor.moveToFirst()) {

            do {
                if(count==0)cursor.moveToFirst();

                //Разбираем
                rowId = cursor.getString(cursor.getColumnIndex("id"));
                englishText = cursor.getString(cursor.getColumnIndex("us"));
                russianText = cursor.getString(cursor.getColumnIndex("ru"));

                menuItems[count][0] = rowId;
                if (MainActivity.systemLanguage.equals("русский"))menuItems[count][1] = russianText;
                else menuItems[count][1] = englishText;

                count++;
            }
            while (cursor.moveToNext());


        } else {
            if (AppState.debug) System.out.println("Ничего не найдено");
        }
        cursor.close();
        return menuItems;
    }

    /**
     * Same as getSync2DE00Rows for table Sync2DE03.
     */
    public String[][] getSync2DE03Rows(){

        Cursor cursor = MainActivity.database.rawQuery("SELECT * FROM Sync2DE03 ", null);
        int count = 0;
        menuItems = new String[cursor.getCount()][2];

        if (cursor.moveToFirst()) {

            do {
                if(count==0)cursor.moveToFirst();

                //Разбираем
                rowId = cursor.getString(cursor.getColumnIndex("id"));
                englishText = cursor.getString(cursor.getColumnIndex("us"));
                russianText = cursor.getString(cursor.getColumnIndex("ru"));

                menuItems[count][0] = rowId;
                if (MainActivity.systemLanguage.equals("русский"))menuItems[count][1] = russianText;
                else menuItems[count][1] = englishText;

                count++;
            }
            while (cursor.moveToNext());


        } else {
            if (AppState.debug) System.out.println("Ничего не найдено");
        }
        cursor.close();
        return menuItems;
    }

    /**
     * Same pattern as getSync2DE00NRows with the Sync3DE00N prefix. Apostrophes are removed after
     * the prefix is joined.
     */
    public String[][] getSync3DE00NRows(String VendCode){

        VendCode = "Sync3DE00N" + VendCode;
        VendCode = VendCode.replaceAll("'", "");

        try {

            Cursor cursor = MainActivity.database.rawQuery("SELECT * FROM " + VendCode, null);

            int count = 0;
            tableRows = new String[cursor.getCount()][3];

            if (cursor.moveToFirst()) {

                do {
                    if (count == 0) cursor.moveToFirst();

                    //Разбираем
                    rowId = cursor.getString(cursor.getColumnIndex("id"));
                    englishText = cursor.getString(cursor.getColumnIndex("us"));
                    russianText = cursor.getString(cursor.getColumnIndex("ru"));

                    tableRows[count][0] = rowId;
                    if (MainActivity.systemLanguage.equals("русский"))
                        tableRows[count][1] = russianText;
                    else tableRows[count][1] = englishText;
                    count++;
                }
                while (cursor.moveToNext());


            } else {
                if (AppState.debug) System.out.println("Ничего не найдено");
            }
            cursor.close();
        } catch (Exception e) {
            tableRows = new String[0][0];
            if (AppState.debug) System.out.println("Нет таблицы");
            e.printStackTrace();
        }

        return tableRows;
    }

    /**
     * Same pattern as getSync2DE00NRows with the Sync3DE01N prefix.
     */
    public String[][] getSync3DE01NRows(String VendCode){

        VendCode = "Sync3DE01N" + VendCode;
        VendCode = VendCode.replaceAll("'", "");

        try {

            Cursor cursor = MainActivity.database.rawQuery("SELECT * FROM " + VendCode, null);

            int count = 0;
            tableRows = new String[cursor.getCount()][3];

            if (cursor.moveToFirst()) {

                do {
                    if (count == 0) cursor.moveToFirst();

                    //Разбираем
                    rowId = cursor.getString(cursor.getColumnIndex("id"));
                    englishText = cursor.getString(cursor.getColumnIndex("us"));
                    russianText = cursor.getString(cursor.getColumnIndex("ru"));

                    tableRows[count][0] = rowId;
                    if (MainActivity.systemLanguage.equals("русский"))
                        tableRows[count][1] = russianText;
                    else tableRows[count][1] = englishText;
                    count++;
                }
                while (cursor.moveToNext());


            } else {
                if (AppState.debug) System.out.println("Ничего не найдено");
            }
            cursor.close();
        } catch (Exception e) {
            tableRows = new String[0][0];
            if (AppState.debug) System.out.println("Нет таблицы");
            e.printStackTrace();
        }

        return tableRows;
    }

    /**
     * Same pattern as getSync2DE00NRows with the Sync3DE02N prefix.
     */
    public String[][] getSync3DE02NRows(String VendCode){

        VendCode = "Sync3DE02N" + VendCode;
        VendCode = VendCode.replaceAll("'", "");

        try {

            Cursor cursor = MainActivity.database.rawQuery("SELECT * FROM " + VendCode, null);

            int count = 0;
            tableRows = new String[cursor.getCount()][3];

            if (cursor.moveToFirst()) {

                do {
                    if (count == 0) cursor.moveToFirst();

                    //Разбираем
                    rowId = cursor.getString(cursor.getColumnIndex("id"));
                    englishText = cursor.getString(cursor.getColumnIndex("us"));
                    russianText = cursor.getString(cursor.getColumnIndex("ru"));

                    tableRows[count][0] = rowId;
                    if (MainActivity.systemLanguage.equals("русский"))
                        tableRows[count][1] = russianText;
                    else tableRows[count][1] = englishText;
                    count++;
                }
                while (cursor.moveToNext());


            } else {
                if (AppState.debug) System.out.println("Ничего не найдено");
            }
            cursor.close();
        } catch (Exception e) {
            tableRows = new String[0][0];
            if (AppState.debug) System.out.println("Нет таблицы");
            e.printStackTrace();
        }

        return tableRows;
    }

    /**
     * Same pattern as getSync2DE00NRows with the Sync3DE03N prefix.
     */
    public String[][] getSync3DE03NRows(String VendCode){

        VendCode = "Sync3DE03N" + VendCode;
        VendCode = VendCode.replaceAll("'", "");

        try {

            Cursor cursor = MainActivity.database.rawQuery("SELECT * FROM " + VendCode, null);

            int count = 0;
            tableRows = new String[cursor.getCount()][3];

            if (cursor.moveToFirst()) {

                do {
                    if (count == 0) cursor.moveToFirst();

                    //Разбираем
                    rowId = cursor.getString(cursor.getColumnIndex("id"));
                    englishText = cursor.getString(cursor.getColumnIndex("us"));
                    russianText = cursor.getString(cursor.getColumnIndex("ru"));

                    tableRows[count][0] = rowId;
                    if (MainActivity.systemLanguage.equals("русский"))
                        tableRows[count][1] = russianText;
                    else tableRows[count][1] = englishText;
                    count++;
                }
                while (cursor.moveToNext());


            } else {
                if (AppState.debug) System.out.println("Ничего не найдено");
            }
            cursor.close();
        } catch (Exception e) {
            tableRows = new String[0][0];
            if (AppState.debug) System.out.println("Нет таблицы");
            e.printStackTrace();
        }

        return tableRows;
    }

    /**
     * Same as getSync2DE00Rows for table Sync3DE00, returning two-column rows held in menuItems.
     */
    public String[][] getSync3DE00Rows(){

        Cursor cursor = MainActivity.database.rawQuery("SELECT * FROM Sync3DE00 ", null);
        int count = 0;
        menuItems = new String[cursor.getCount()][2];

        if (cursor.moveToFirst()) {

            do {
                if(count==0)cursor.moveToFirst();

                //Разбираем
                rowId = cursor.getString(cursor.getColumnIndex("id"));
                englishText = cursor.getString(cursor.getColumnIndex("us"));
                russianText = cursor.getString(cursor.getColumnIndex("ru"));

                menuItems[count][0] = rowId;
                if (MainActivity.systemLanguage.equals("русский"))menuItems[count][1] = russianText;
                else menuItems[count][1] = englishText;

                count++;
            }
            while (cursor.moveToNext());


        } else {
            if (AppState.debug) System.out.println("Ничего не найдено");
        }
        cursor.close();
        return menuItems;
    }

    /**
     * Same as getSync2DE00Rows for table Sync3DE01.
     */
    public String[][] getSync3DE01Rows(){

        Cursor cursor = MainActivity.database.rawQuery("SELECT * FROM Sync3DE01 ", null);
        int count = 0;
        menuItems = new String[cursor.getCount()][2];

        if (cursor.moveToFirst()) {

            do {
                if(count==0)cursor.moveToFirst();

                //Разбираем
                rowId = cursor.getString(cursor.getColumnIndex("id"));
                englishText = cursor.getString(cursor.getColumnIndex("us"));
                russianText = cursor.getString(cursor.getColumnIndex("ru"));

                menuItems[count][0] = rowId;
                if (MainActivity.systemLanguage.equals("русский"))menuItems[count][1] = russianText;
                else menuItems[count][1] = englishText;

                count++;
            }
            while (cursor.moveToNext());


        } else {
            if (AppState.debug) System.out.println("Ничего не найдено");
        }
        cursor.close();
        return menuItems;
    }

    /**
     * Same as getSync2DE00Rows for table Sync3DE02.
     */
    public String[][] getSync3DE02Rows(){

        Cursor cursor = MainActivity.database.rawQuery("SELECT * FROM Sync3DE02 ", null);
        int count = 0;
        menuItems = new String[cursor.getCount()][2];

        if (cursor.moveToFirst()) {

            do {
                if(count==0)cursor.moveToFirst();

                //Разбираем
                rowId = cursor.getString(cursor.getColumnIndex("id"));
                englishText = cursor.getString(cursor.getColumnIndex("us"));
                russianText = cursor.getString(cursor.getColumnIndex("ru"));

                menuItems[count][0] = rowId;
                if (MainActivity.systemLanguage.equals("русский"))menuItems[count][1] = russianText;
                else menuItems[count][1] = englishText;

                count++;
            }
            while (cursor.moveToNext());


        } else {
            if (AppState.debug) System.out.println("Ничего не найдено");
        }
        cursor.close();
        return menuItems;
    }

    /**
     * Same as getSync2DE00Rows for table Sync3DE03.
     */
    public String[][] getSync3DE03Rows(){

        Cursor cursor = MainActivity.database.rawQuery("SELECT * FROM Sync3DE03 ", null);
        int count = 0;
        menuItems = new String[cursor.getCount()][2];

        if (cursor.moveToFirst()) {

            do {
                if(count==0)cursor.moveToFirst();

                //Разбираем
                rowId = cursor.getString(cursor.getColumnIndex("id"));
                englishText = cursor.getString(cursor.getColumnIndex("us"));
                russianText = cursor.getString(cursor.getColumnIndex("ru"));

                menuItems[count][0] = rowId;
                if (MainActivity.systemLanguage.equals("русский"))menuItems[count][1] = russianText;
                else menuItems[count][1] = englishText;

                count++;
            }
            while (cursor.moveToNext());


        } else {
            if (AppState.debug) System.out.println("Ничего не найдено");
        }
        cursor.close();
        return menuItems;
    }

    /**
     * Opens the extracted external copy directly instead of the helper-managed database. It should
     * follow prepareDatabase so the file is present; SQLiteDatabase.openDatabase throws if the
     * file cannot be opened.
     */
    public SQLiteDatabase openDatabase(){

        File databaseFile = new File(context.getExternalFilesDir(databasesSubdir), "dtc.db" );
        SQLiteDatabase db = SQLiteDatabase.openDatabase(databaseFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Publishes the connection globally. Every lookup method reads MainActivity.database, so
        // none of them work until this assignment has happened.
        MainActivity.database=db;
        return db;
    }
}
