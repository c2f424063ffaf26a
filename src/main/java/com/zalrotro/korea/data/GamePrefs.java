/*
 * Typed getters and setters over one shared key-value store, each pair bound to one fixed
 * preference key with its own default. Every call goes straight to the PrefsStore singleton, so
 * values are shared app-wide, persist across launches, and each write is committed at once.
 * Numbers and flags are stored natively, while scores, stage and install data are kept as whole
 * strings that callers build and read themselves. The first use of these methods creates the
 * store, which needs the application context to be ready by then.
 */
package com.zalrotro.korea.data;

public class GamePrefs {
    /**
     * Resolved once when the class loads; from then on every method here reads and writes through
     * this same instance.
     */
    private static PrefsStore store = PrefsStore.getInstance();

    public static int getActivityResult() {
        return store.getInt("activity_result", 0);
    }

    /**
     * Stored as an int; each key must be read with the matching typed getter, since
     * SharedPreferences throws ClassCastException when a key holds another type.
     */
    public static void setActivityResult(int val) {
        store.putValue("activity_result", val);
    }

    /**
     * The whole string replaces the stored one; getImageTotalScore reads it back under the same
     * key, whose spelling differs from the method name and must stay as is to reach saved data.
     */
    public static void setImageTotalScore(String val) {
        store.putValue("imagetotal_score", val);
    }

    public static void setBuyCoin(boolean val) {
        store.putValue("buy_coin", val);
    }

    /**
     * Before any save this reports 100, not 0, so a fresh install starts from that best score.
     */
    public static int getBestScore() {
        return store.getInt("best_score", 100);
    }

    public static void setBestScore(int val) {
        store.putValue("best_score", val);
    }

    public static void setInstallApp(String val) {
        store.putValue("install_app", val);
    }

    public static void setUseSound(boolean val) {
        store.putValue("use_sound", val);
    }

    public static int getBuyCode() {
        return store.getInt("buy_code", 10);
    }

    public static void setBuyCode(int val) {
        store.putValue("buy_code", val);
    }

    public static void setStageNum(String val) {
        store.putValue("stage_num", val);
    }

    public static int getCurrentPoint() {
        return store.getInt("current_point", 0);
    }

    public static void setBuyItems(int val) {
        store.putValue("buy_items", val);
    }

    public static void setNickName(String val) {
        store.putValue("nick_name", val);
    }

    public static int getDataVersion() {
        return store.getInt("data_version", 0);
    }

    public static void setCurrentPoint(int val) {
        store.putValue("current_point", val);
    }

    public static void setTotalScore(String val) {
        store.putValue("total_score", val);
    }

    /**
     * Gives 1 on a fresh install, as do getPuzzleType, getBackColor and getAdValue; every other
     * int getter here starts from 0 except getBestScore, getBuyCode and getIntentValue.
     */
    public static int getDeviceLanguage() {
        return store.getInt("device_language", 1);
    }

    public static void setDataVersion(int val) {
        store.putValue("data_version", val);
    }

    public static int getGameMode() {
        return store.getInt("game_mode", 0);
    }

    public static void setDeviceLanguage(int val) {
        store.putValue("device_language", val);
    }

    /**
     * Without a saved value this returns a fixed ranking text of five name and score pairs, every
     * field joined by a double dash, highest score first; getTotalScore uses the identical default
     * under its own key.
     */
    public static String getImageTotalScore() {
        return store.getString("imagetotal_score", "PUZZLER--1000--EAGLE--800--LION--600--TIGER--400--BEAR--200");
    }

    public static void setGameMode(int val) {
        store.putValue("game_mode", val);
    }

    /**
     * Until setInstallApp stores a value, the fixed default text comes back as is; no parsing
     * happens here.
     */
    public static String getInstallApp() {
        return store.getString("install_app", "0000000");
    }

    public static void setPuzzleCellColor(int val) {
        store.putValue("puzzle_cell_color", val);
    }

    /**
     * Like getInstallApp, the stage data is one stored string with a fixed default; any splitting
     * into parts is left to the caller.
     */
    public static String getStageNum() {
        return store.getString("stage_num", "100100100100100100100");
    }

    public static void setPuzzleCommentTypes(int val) {
        store.putValue("puzzle_comment_types", val);
    }

    public static String getNickName() {
        return store.getString("nick_name", "Puzzler");
    }

    public static void setImagePuzzleStage(int val) {
        store.putValue("image_puzzlestage", val);
    }

    public static int getPuzzleCellColor() {
        return store.getInt("puzzle_cell_color", 0);
    }

    public static void setPuzzleMode(int val) {
        store.putValue("puzzle_mode", val);
    }

    public static int getPuzzleCommentTypes() {
        return store.getInt("puzzle_comment_types", 0);
    }

    public static void setPuzzleSize(int val) {
        store.putValue("puzzle_size", val);
    }

    public static int getImagePuzzleStage() {
        return store.getInt("image_puzzlestage", 0);
    }

    public static void setPuzzleType(int val) {
        store.putValue("puzzle_type", val);
    }

    public static int getPuzzleSize() {
        return store.getInt("puzzle_size", 0);
    }

    public static void setRateNumber(int val) {
        store.putValue("rate_number", val);
    }

    public static int getPuzzleType() {
        return store.getInt("puzzle_type", 1);
    }

    public static void setIntentValue(int val) {
        store.putValue("intent_value", val);
    }

    public static int getRateNumber() {
        return store.getInt("rate_number", 0);
    }

    public static void setBackColor(int val) {
        store.putValue("back_color", val);
    }

    /**
     * The default is -1, not 0, so an unset value reads differently from a stored 0.
     */
    public static int getIntentValue() {
        return store.getInt("intent_value", -1);
    }

    public static void setUsedWordNumber(int val) {
        store.putValue("used_word_number", val);
    }

    public static int getAdValue() {
        return store.getInt("ad_value", 1);
    }

    public static void setAlphabetColor(int val) {
        store.putValue("alphabet_color", val);
    }

    public static int getBackColor() {
        return store.getInt("back_color", 1);
    }

    public static void setWordLevel(int val) {
        store.putValue("word_level", val);
    }

    public static String getTotalScore() {
        return store.getString("total_score", "PUZZLER--1000--EAGLE--800--LION--600--TIGER--400--BEAR--200");
    }

    public static int getTotalPoint() {
        return store.getInt("total_point", 0);
    }

    public static void setTotalPoint(int val) {
        store.putValue("total_point", val);
    }

    public static int getUsedWordNumber() {
        return store.getInt("used_word_number", 0);
    }

    public static int getAlphabetColor() {
        return store.getInt("alphabet_color", 0);
    }

    public static int getWordLevel() {
        return store.getInt("word_level", 0);
    }
    
    /**
     * The coin purchase flag starts false; isUseSound below is the only flag here that starts
     * true.
     */
    public static boolean isBuyCoin() {
        return store.getBoolean("buy_coin", false);
    }

    public static boolean isUseSound() {
        return store.getBoolean("use_sound", true);
    }
}
