/*
 * Builds one reusable input form for the game's text prompts and turns the player's answer into a
 * game action. Each static show method passes a numeric mode and a title to createPrompt, which
 * creates the single instance once and retitles it afterwards. setup clears the items, rebuilds
 * the fields for that mode and trims the commands, and commandAction reads those same fields when
 * OK is pressed. Invalid OK input keeps the form open, while a completed action or a cancel
 * returns to the game canvas. Login and password persist in record 1 of a record store between
 * runs.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

public final class PromptForm extends Form implements CommandListener {

    /**
     * The exit command also uses the OK type, so it is told apart by reference, never by type.
     */
    private static final Command okCommand = new Command("\u041e\u043a", Command.OK, 1);
    private static final Command cancelCommand = new Command("\u041e\u0442\u043c\u0435\u043d\u0430", Command.CANCEL, 1);
    private static final Command exitCommand = new Command("\u0412\u044b\u0439\u0442\u0438", Command.OK, 1);
    /**
     * Text fields are rebuilt per mode, and fields made in an earlier mode keep their old objects,
     * so each OK branch reads only the fields its own mode created.
     */
    private TextField loginField;
    private TextField passwordField;
    private TextField nameField;
    private TextField messageField;
    private TextField phoneField;

    /**
     * Mode code chosen by the show method; it selects both the fields built in setup and the
     * branch taken on OK.
     */
    private int mode;
    /**
     * Not assigned in this class; read together with side when mode 4 sends a registration.
     */
    public int kind;

    private ChoiceGroup soundChoice;
    private static PromptForm instance;
    /**
     * Last name given or entered for a name prompt; it prefills the name fields and, in mode 3,
     * decides the recipient.
     */
    public static String savedName;
    public int side;

    /**
     * Only the first call creates the form; later calls change the title and rebuild the content
     * through setup.
     */
    private static PromptForm createPrompt(int mode, String title, String body, String name) {
        if (instance == null) {
            instance = new PromptForm(title);
        } else {
            instance.setTitle(title);
        }

        instance.setup(mode, body, name);
        return instance;
    }

    /**
     * The text given here becomes the name argument, not the body: mode 3 uses it as the fixed
     * recipient, while mode 2 ignores it and prefills from savedName.
     */
    public static PromptForm showSpeak(String body, boolean world) {
        if (world) {
            return createPrompt(3, "\u0421\u043a\u0430\u0437\u0430\u0442\u044c", "", body);
        } else {
            return createPrompt(2, "\u0418\u043d\u043e\u0439", "", body);
        }
    }

    /**
     * phoneOnly selects mode 11 with only the phone field; otherwise mode 4 builds two name fields
     * and the phone field.
     */
    public static PromptForm showRegistration(String body, boolean phoneOnly) {
        return createPrompt(phoneOnly ? 11 : 4,
                "\u0420\u0435\u0433\u0438\u0441\u0442\u0440\u0430\u0446\u0438\u044f",
                body, "");
    }

    public static PromptForm showAuth(String body) {
        return createPrompt(1,
                "\u0410\u0432\u0442\u043e\u0440\u0438\u0437\u0430\u0446\u0438\u044f",
                body, "");
    }

    public static PromptForm showSettings(String body) {
        return createPrompt(10, "\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438", body, "");
    }

    public static PromptForm showError(String body) {
        return createPrompt(0, "\u041e\u0448\u0438\u0431\u043a\u0430", body, "");
    }

    /**
     * Rebuilds the current mode with new body text and savedName as the name, and sets an empty
     * title; with no form yet it falls back to the error prompt.
     */
    public static PromptForm updateText(String body) {
        if (instance == null) {
            return showError(body);
        }

        return createPrompt(instance.mode, "", body, savedName);
    }

    /**
     * requestMotto picks mode 9 with a single 40-character field; otherwise mode 6 asks for a
     * 9-character name.
     */
    public static PromptForm showClan(String body, boolean requestMotto) {
        if (requestMotto) {
            return createPrompt(9,
                    "\u0414\u0435\u0432\u0438\u0437",
                    body, "");
        }
        return createPrompt(6,
                "\u041a\u043b\u0430\u043d ",
                body, "");
    }

    /**
     * invite picks mode 7, otherwise mode 8. Both build the same name field and differ only in the
     * action sent on OK.
     */
    public static PromptForm showInvite(String body, boolean invite) {
        if (invite) {
            return createPrompt(7, "\u041f\u0440\u0438\u0433\u043b\u0430\u0441\u0438\u0442\u044c", body, "");
        }

        return createPrompt(8, "\u0418\u0441\u043a\u043b\u044e\u0447\u0438\u0442\u044c", body, "");
    }

    private PromptForm(String title) {
        super(title);
    }

    private void setup(int mode, String body, String name) {
        NWGame.sleepAndCollect(200L);
        // All three commands are added before pruning because the same instance may have lost some
        // in an earlier mode. Adding a command that is already present has no effect, so each mode
        // starts from the full set.
        this.addCommand(okCommand);
        this.addCommand(exitCommand);
        this.addCommand(cancelCommand);
        // Drops the previous mode's items before the body and the new fields are appended.
        this.deleteAll();
        if (body != null) {
            this.append(body);
        }
        this.mode = mode;
        switch (this.mode) {
            //ошибка
            case 0:
                // The error mode keeps only the exit command.
                this.removeCommand(okCommand);
                this.removeCommand(cancelCommand);
                break;

            //Аутентификация
            case 1:
                this.removeCommand(exitCommand);
                String savedCredentials = loadSavedCredentials();
                String defLgn = "";
                String defPwd = "";
                // The stored record holds the login, a newline, then the password. A newline at
                // index 0, or none at all, leaves both fields empty. Example: "ABC\nXYZ" gives
                // login ABC and password XYZ.
                if ((savedCredentials != null) && (savedCredentials.indexOf('\n') > 0)) {
                    defLgn = savedCredentials.substring(0, savedCredentials.indexOf('\n'));
                    defPwd = savedCredentials.substring(savedCredentials.indexOf('\n') + 1);
                }
                this.loginField = new TextField("Login", defLgn, 9, 0);
                this.loginField.setInitialInputMode("MIDP_UPPERCASE_LATIN");
                // Both fields accept at most 9 characters.
                this.passwordField = new TextField("Password", defPwd, 9, TextField.PASSWORD);
                this.append(this.loginField);
                this.append(this.passwordField);
                break;

            //ИНОЙ
            case 2:
            // Modes 2, 7 and 8 build the same single name field, prefilled with savedName.
            case 8:
                //Исключить 
            case 7:
                //Пригласить 
                this.removeCommand(exitCommand);
                this.nameField =
                        new TextField("\u0412\u044b\u0431\u0435\u0440\u0438 \u0438\u043c\u044f \u0438\u043d\u043e\u0433\u043e:", savedName, 9, 0);
                this.nameField.setInitialInputMode("MIDP_UPPERCASE_LATIN");
                this.append(this.nameField);
                break;

            //Сказать
            case 3:
                this.removeCommand(exitCommand);
                // A given name is shown as fixed text and no name field is built; otherwise a
                // field prefilled with the previous savedName lets the player type one.
                if ((name != null) && (name.length() != 0)) {
                    this.append(new StringItem("\u0418\u043c\u044f:", name));
                } else {
                    this.nameField =
                            new TextField("\u0412\u044b\u0431\u0435\u0440\u0438 \u0438\u043c\u044f \u0438\u043d\u043e\u0433\u043e:", savedName, 9, 0);
                    this.nameField.setInitialInputMode("MIDP_UPPERCASE_LATIN");
                    this.append(this.nameField);
                }

                // Runs after the field was prefilled, so the field shows the old name while
                // savedName now holds the given one, possibly empty or null. commandAction uses
                // savedName when it is non-empty and the field otherwise.
                savedName = name;
                // The message field accepts up to 96 characters.
                this.messageField = new TextField("\u0421\u043a\u0430\u0437\u0430\u0442\u044c:", "", 96, 0);
                this.messageField.setInitialInputMode("MIDP_UPPERCASE_LATIN");
                this.append(this.messageField);
                break;

            //Регистрация
            case 4:
                this.removeCommand(exitCommand);
                this.nameField =
                        new TextField("\u0412\u044b\u0431\u0435\u0440\u0438 \u0438\u043c\u044f \u0438\u043d\u043e\u0433\u043e:",
                                savedName, 9, 0);
                this.nameField.setInitialInputMode("MIDP_UPPERCASE_LATIN");

                this.loginField =
                        new TextField("\u0418\u043d\u0438\u0446\u0438\u0438\u0440\u043e\u0432\u0430\u0432\u0448\u0438\u0439 \u0438\u043d\u043e\u0439:",
                                "", 9, 0);
                this.loginField.setInitialInputMode("MIDP_UPPERCASE_LATIN");

                // The phone field starts with "8", accepts at most 12 characters and uses the
                // PHONENUMBER constraint.
                this.phoneField =
                        new TextField("\u0422\u0435\u043b\u0435\u0444\u043e\u043d\u043d\u044b\u0439 \u043d\u043e\u043c\u0435\u0440 \u0434\u043b\u044f \u043d\u0430\u043f\u043e\u043c\u0438\u043d\u0430\u043d\u0438\u044f \u043f\u0430\u0440\u043e\u043b\u044f (8xxxxxxxxxx):",
                                "8", 12, TextField.PHONENUMBER);
                this.append(this.nameField);
                this.append(this.loginField);
                this.append(this.phoneField);
                break;

            //Запросить Сумеречное имя
            case 5:
                // Mode 5 builds an empty name field; its OK branch stores the name and hands text
                // to the message box instead of sending anything.
                this.removeCommand(exitCommand);
                this.nameField =
                        new TextField("\u0412\u0432\u0435\u0434\u0438 \u0441\u0432\u043e\u0435 \u0441\u0443\u043c\u0435\u0440\u0435\u0447\u043d\u043e\u0435 \u0438\u043c\u044f:",
                                "", 9, 0);
                this.nameField.setInitialInputMode("MIDP_UPPERCASE_LATIN");
                this.append(this.nameField);
                break;

            //Создать клан
            case 6:
                this.removeCommand(exitCommand);
                this.nameField =
                        new TextField("\u0412\u044b\u0431\u0435\u0440\u0438 \u0438\u043c\u044f \u043a\u043b\u0430\u043d\u0430:",
                                "", 9, 0);
                this.nameField.setInitialInputMode("MIDP_UPPERCASE_LATIN");
                this.append(this.nameField);
                break;

            //Девиз клана
            case 9:
                this.removeCommand(exitCommand);
                this.messageField =
                        new TextField("\u0414\u0435\u0432\u0438\u0437 \u0442\u0432\u043e\u0435\u0433\u043e \u043a\u043b\u0430\u043d\u0430:",
                                "", 40, 0);
                this.messageField.setInitialInputMode("MIDP_UPPERCASE_LATIN");
                this.append(this.messageField);
                break;

            //Настройки
            case 10:
                this.removeCommand(exitCommand);
                // Index 0 is selected when NWGame.soundOn is true, and OK writes isSelected(0)
                // back to the same flag.
                this.soundChoice = new ChoiceGroup("\u0417\u0432\u0443\u043a", Choice.EXCLUSIVE);
                this.soundChoice.append("\u0412\u043a\u043b", null);
                this.soundChoice.append("\u0412\u044b\u043a\u043b", null);
                this.soundChoice.setSelectedIndex(NWGame.soundOn ? 0 : 1, true);
                this.append(this.soundChoice);
                break;

            //Запросить пароль
            case 11:
                this.removeCommand(exitCommand);
                this.phoneField =
                        new TextField("\u0422\u0435\u043b\u0435\u0444\u043e\u043d\u043d\u044b\u0439 \u043d\u043e\u043c\u0435\u0440 \u0434\u043b\u044f \u043d\u0430\u043f\u043e\u043c\u0438\u043d\u0430\u043d\u0438\u044f \u043f\u0430\u0440\u043e\u043b\u044f (8xxxxxxxxxx):",
                                "8", 12, TextField.PHONENUMBER);
                this.append(this.phoneField);
                break;

            //по умолчанию
            default:
                // An unknown mode loses only OK, keeping exit and cancel.
                this.removeCommand(okCommand);
        }
        // Setting the listener again replaces the earlier one, which is this same form.
        this.setCommandListener(this);
    }

    @Override
    public void commandAction(Command cmd, Displayable dsplbl) {
        GameScreen gamescr = GameScreen.getInstance();
        // Exit is matched by reference first because it shares the OK type. It leaves the game
        // without returning to the canvas.
        if (cmd == exitCommand) {
            gamescr.exit(false);
            return;
        }
        // Cancel, and any other command, skips this block and goes straight back to the canvas
        // below.
        if (cmd == okCommand) {
            switch (this.mode) {
                case 1: { //Авторизация
                    // Both fields must be non-empty, otherwise the form stays up. The credentials
                    // are upper-cased before they are saved, stored in NWGame and sent to login,
                    // so the saved copy matches what was sent.
                    if ((this.loginField.size() == 0) || (this.passwordField.size() == 0)) {
                        return;
                    }
                    String lgn = this.loginField.getString().toUpperCase();
                    String pwd = this.passwordField.getString().toUpperCase();
                    // Saved as login, newline, password so that loadSavedCredentials can split it
                    // at the next auth prompt.
                    saveCredentials(new StringBuffer().append(lgn).append('\n').append(pwd).toString());

                    NWGame.login = lgn;
                    NWGame.password = pwd;
                    GameActions.getInstance().login(lgn, pwd);
                    break;
                }
                case 2: { //ИНОЙ
                    String name = this.nameField.getString().toUpperCase();
                    if (name.length() == 0) {
                        return;
                    }
                    PromptForm.savedName = name;
                    // Resets the shared target sprite to the chosen name with type 0. Its image is
                    // kept, its numbers become 0, its attack and defense texts become null, and
                    // its level label is built from level 0.
                    GameData.target.configure(false, 0, name, 0, 0, 0, 0, 0,
                            null, null, 0, 0);
                    gamescr.showHint(8);
                    break;
                }
                case 3: { //Сказать
                    String to;
                    // Worked case: showSpeak with a name stores it in savedName during setup, so
                    // it wins here. With an empty name, setup stored that empty value, so the
                    // typed field is used instead.
                    if ((savedName != null) && (savedName.length() != 0)) {
                        to = savedName;
                    } else {
                        to = this.nameField.getString().toUpperCase();
                    }
                    // The message keeps its case and passes through Util.transliterate before
                    // sending, while the recipient name is upper-cased.
                    String msg = this.messageField.getString();
                    if ((to.length() == 0) || (msg.length() == 0)) {
                        return;
                    }
                    GameActions.getInstance().speak(to, Util.transliterate(msg));
                    break;
                }
                case 4: { //Регистрация
                    String name = this.nameField.getString().toUpperCase();
                    String id = this.loginField.getString().toUpperCase();
                    // An empty second field falls back to the id "JAVA"; only an empty name keeps
                    // the form open. side and kind come from the public fields.
                    if ((id == null) || (id.length() == 0)) {
                        id = "JAVA";
                    }
                    if (name.length() == 0) {
                        return;
                    }
                    GameActions.getInstance().register(this.side, this.kind, name, id, this.phoneField.getString());
                    break;
                }
                case 5: { //Запросить Сумеречное имя
                    String name = this.nameField.getString().toUpperCase();
                    if (name.length() == 0) {
                        return;
                    }
                    PromptForm.savedName = name;
                    GameData.target.configure(false, 0, name, 0, 0, 0, 0, 0,
                            null, null, 0, 0);
                    // Hands the text and the value 12 to the message box; nothing is sent to
                    // GameActions from this branch.
                    gamescr.messageBox.show("\u0411\u0443\u0434\u0435\u0442 \u043e\u0442\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u043e \u0441\u043c\u0441 \u043d\u0430 \u043d\u043e\u043c\u0435\u0440 1232\n\u041e\u0442\u0432\u0435\u0442 \u043f\u0440\u0438\u0434\u0435\u0442 \u043d\u0430 \u043d\u043e\u043c\u0435\u0440 \u043a\u043e\u0442\u043e\u0440\u044b\u0439 \u0442\u044b \u0443\u043a\u0430\u0437\u0430\u043b \u043f\u0440\u0438 \u0440\u0435\u0433\u0438\u0441\u0442\u0440\u0430\u0446\u0438\u0438\n\u041e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c?"
                            , 12);
                    break;
                }
                case 6: { //Создать клан
                    String clanName = this.nameField.getString().toUpperCase();
                    // Modes 6, 7 and 8 keep the form open on an empty name and otherwise send the
                    // upper-cased name to the matching GameActions call.
                    if (clanName.length() != 0) {
                        GameActions.getInstance().createClan(clanName);
                        break;
                    }
                    return;
                }
                case 7: { //Пригласить
                    String pickedName = this.nameField.getString().toUpperCase();
                    if (pickedName.length() != 0) {
                        GameActions.getInstance().inviteToClan(pickedName);
                        break;
                    }
                    return;
                }
                case 8: { //Исключить 
                    String excluded = this.nameField.getString().toUpperCase();
                    if (excluded.length() != 0) {
                        GameActions.getInstance().kick(excluded);
                        break;
                    }
                    return;
                }
                case 9: { //Девиз клана
                    String motto = this.messageField.getString();
                    // Unlike the other modes, an empty motto closes the form without sending
                    // anything. The motto keeps its case.
                    if (motto.length() != 0) {
                        GameActions.getInstance().setMotto(motto);
                    }
                    break;
                }
                case 10: { //Настройки
                    if (this.soundChoice != null) {
                        NWGame.soundOn = this.soundChoice.isSelected(0);
                    }
                    break;
                }
                case 11: { //Запросить пароль
                    // The phone string is sent as typed, including the leading 8 the field starts
                    // with; only a fully emptied field keeps the form open.
                    if (this.phoneField.getString().length() == 0) {
                        return;
                    }
                    GameActions.getInstance().restorePassword(this.phoneField.getString());
                }

            }
        }
        // Reached after any completed action or a cancel, and returns the display to the game
        // canvas.
        gamescr.game.showCanvas(gamescr);
    }

    /**
     * Opens or creates the store and reads record 1 once any record exists, since a next ID above
     * 1 means record 1 was added. On first use it adds an empty record, which takes ID 1, so that
     * saveCredentials can later overwrite it with setRecord, which needs an existing ID. Errors
     * are reported and give an empty string, and the finally block closes the store whenever it
     * was opened.
     */
    private static String loadSavedCredentials() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("NWAStore", true);
            if (store.getNextRecordID() > 1) {
                byte[] bytes = store.getRecord(1);
                // getRecord returns null for a record with no data, as the empty placeholder has;
                // that case yields an empty string.
                return bytes == null ? "" : new String(bytes);
            }
            store.addRecord("".getBytes(), 0, 0);
        } catch (Exception e) {
            Util.printError(e);
        } finally {
            try {
                if (store != null) store.closeRecordStore();
            } catch (Exception e) {
                Util.printError(e);
            }
        }

        return "";
    }

    /**
     * Overwrites record 1 instead of adding a record, relying on the placeholder made by
     * loadSavedCredentials. Only the mode 1 OK branch calls this, and mode 1 setup always loads
     * first.
     */
    private static void saveCredentials(String data) {
        try {
            RecordStore store = RecordStore.openRecordStore("NWAStore", true);
            byte[] bytes = data.getBytes();
            store.setRecord(1, bytes, 0, bytes.length);
            store.closeRecordStore();
        } catch (Exception e) {
            Util.printError(e);
        }
    }
}
