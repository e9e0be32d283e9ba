/*
 * Keeps one shared menu: a caller-set mode, a screenId naming the list on show, and an items
 * vector of plain Strings or MenuItem objects, read through a cursor and scroll offset. showScreen
 * sets mode, updateScreen maps mode to a first screen, and buildMenu fills items with fixed labels
 * for that screen. moveCursor and activateSelected follow input: activateSelected reads the
 * absolute index cursor + scrollTop and opens another screen, a form or a message box, or calls
 * GameActions, while goBack maps each screen to its parent. setEntries, loadCategory, setStrings
 * and setObjects swap in dynamic lists that end in a "Назад" row when not empty. paint draws up to
 * four rows of the window on a centred 144 by 168 panel.
 */
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Manages a cascading menu system with cursor-based navigation,
 * scrolling support, and context-sensitive action dispatch.
 */
public final class MenuScreen {
    // State
    public int mode = 0;
    /**
     * The id last given to buildMenu, or 8 after setEntries; it picks the action table in
     * activateSelected and the parent in goBack.
     */
    public int screenId = 0;
    /**
     * Id of the MenuItem picked on screen 8, set just before the buy or sell confirmation box
     * opens.
     */
    public int selectedId = 0;
    /**
     * Set to 5 when screen 7 is built, to 0, 1 or 2 by the category picked there, and to 3 or 4 by
     * setEntries.
     */
    public int subMode = 0;

    // Internal
    private int cursor = 0;
    /**
     * Absolute index of the row being acted on; it is -1 outside activateSelected except after
     * some early returns there.
     */
    private int chosen = -1;
    private int scrollTop = 0;
    /**
     * Page height; moveCursor and paint both rely on it, and paint places rows 26 pixels apart.
     */
    private static final int ITEMS_PER_PAGE = 4;
    /**
     * Holds Strings from addItem and setStrings and whatever objects setEntries, loadCategory and
     * setObjects add; paint draws Strings and MenuItems and skips any other type.
     */
    private final Vector items = new Vector();
    /**
     * True after "Продать" is picked; it chooses the sell confirmation on screen 8 and the shop
     * screen goBack returns to.
     */
    boolean sellMode;
    private String title = "";
    private final GameScreen controller = GameScreen.getInstance();
    /**
     * Created lazily on the first showScreen call and reused after that.
     */
    private static MenuScreen instance;

    /**
     * Mode 0 resets the cursor, scroll and choice but keeps items. Other modes rebuild only when
     * the mode changes, so the cursor holds on repeat calls. Mode 13 always rebuilds, because its
     * screen depends on the player's clan fields at call time.
     */
    public static MenuScreen showScreen(int menuId) {
        if (instance == null) instance = new MenuScreen();
        if (menuId == 0) {
            instance.mode = menuId;
            instance.cursor = 0; instance.scrollTop = 0; instance.chosen = -1;
            instance.updateScreen();
        } else if (instance.mode != menuId || menuId == 13) {
            instance.mode = menuId;
            instance.updateScreen();
        }
        return instance;
    }

    /**
     * Waits through NWGame.sleepAndCollect(200) and clears the title before rebuilding. Modes 0,
     * 3, 6 and 9 build nothing, so items and screenId are left as they were.
     */
    public final synchronized void updateScreen() {
        NWGame.sleepAndCollect(200L);
        title = "";
        switch (mode) {
            case 0: break;
            case 1:
                buildMenu(1); break;
            case 2:
                buildMenu(3); break;
            case 4:
                buildMenu(6); break;
            case 5:
                buildMenu(22); break;
            case 7:
                // Mode 7 reuses shop screen 6. The title is set after buildMenu so that it
                // replaces the "Магазин" title that buildMenu writes.
                buildMenu(6); title = "Инвентарь"; break;
            case 8:
                buildMenu(12); break;
            case 10:
                buildMenu(9); break;
            case 11:
                buildMenu(11); break;
            case 12:
                buildMenu(10); break;
            case 13:
                // With no clan name (null or empty) the clan menu is 17; otherwise it is 19 when
                // isOwner holds and 20 when it does not.
                if (GameData.player.owner == null || GameData.player.owner.length() <= 0) {
                    buildMenu(17);
                } else {
                    buildMenu(GameData.player.isOwner ? 19 : 20);
                }
                break;
        }
    }

    public final boolean isActive() {
        return mode != 0;
    }

    /**
     * Resets the selection and scroll on every call. Screens 8, 21 and 25 keep items, because
     * their callers fill the vector before calling this method.
     */
    private synchronized void buildMenu(int id) {
        chosen = -1; cursor = 0; scrollTop = 0;
        if (id != 8 && id != 21 && id != 25) items.removeAllElements();
        screenId = id;
        switch (screenId) {
            case 1:
                title = "Меню";
                addItem("Игра"); addItem("Версия"); addItem("Настройки"); addItem("Выйти");
                break;
            case 2:
                title = "Игра";
                addItem("Войти"); addItem("Пароль"); addItem("Назад");
                break;
            case 3:
                title = "Меню";
                addItem("Сканировать"); addItem("Кабинет"); addItem("Управление");
                addItem("Сообщения"); addItem("Назад");
                break;
            case 4:
                title = "Кабинет";
                addItem("Статистика"); addItem("Инвентарь"); addItem("Сила"); addItem("Назад");
                break;
            case 5:
                title = "Управление";
                addItem("Иные"); addItem("БАЛАНС СИЛ"); addItem("Кланы");
                addItem("Период"); addItem("Удалить"); addItem("ТЕЛЕФОН"); addItem("Назад");
                break;
            case 6:
                title = "Магазин";
                addItem("Купить"); addItem("Продать"); addItem("Назад");
                break;
            case 7:
                // No title is set here, so the previous one stays on screen; coming from screen 6
                // it is still "Магазин".
                subMode = 5;
                addItem("Амулет"); addItem("Оберег"); addItem("Талисман"); addItem("Назад");
                break;
            case 8: break;
            case 9:
                controller.messageBox.showMessage("Выбери свою сторону");
                title = "Сторона";
                addItem("СВЕТ"); addItem("ТЬМА");
                break;
            case 10:
                title = "Персонаж";
                addItem("Маг света"); addItem("Волшебница"); addItem("Анимаг"); addItem("Назад");
                break;
            case 11:
                title = "Персонаж";
                addItem("Маг тьмы"); addItem("Ведьма"); addItem("Вампир"); addItem("Назад");
                break;
            case 12: {
                // Without a target label it shows hint 0 and returns. Items have already been
                // cleared and screenId is already 12, so the menu is left empty.
                if (GameData.target.label == null) {
                    GameScreen.getInstance().showHint(0);
                    return;
                }
                title = GameData.target.label;
                // This is the same panel origin paint uses: a 144 by 168 area centred on the
                // screen. The target is placed at panel offset (100, 48).
                int px = controller.getWidth() / 2 - 72, py = controller.getHeight() / 2 - 84;
                GameData.target.setPosition(px + 100, py + 48);
                addItem("Атака"); addItem("Сказать"); addItem("Сканировать"); addItem("Назад");
                break;
            }
            case 15:
                title = "Набрать Силу";
                addItem("Сразу"); addItem("Постепенно"); addItem("Назад");
                break;
            case 17:
                title = "Кланы";
                addItem("Список"); addItem("Создать"); addItem("Назад");
                break;
            case 19:
                title = GameData.player.owner;
                addItem("Список"); addItem("Информация"); addItem("Покинуть");
                addItem("Девиз"); addItem("Пригласить"); addItem("Исключить"); addItem("Назад");
                break;
            case 20:
                title = GameData.player.owner;
                addItem("Список"); addItem("Информация"); addItem("Покинуть"); addItem("Назад");
                break;
            case 21: break;
            case 22:
                title = "Меню";
                addItem("Войти"); addItem("Сила"); addItem("Период");
                addItem("Сообщения"); addItem("Сказать"); addItem("Назад");
                break;
            case 23:
                title = "Период";
                addItem("Информация"); addItem("Оплатить"); addItem("Назад");
                break;
            case 25: title = "Сообщения"; break;
        }
    }

    /**
     * Bit 2 moves up and bit 64 moves down; if both bits are set, up is tried first. Scrolling
     * down starts when the cursor reaches row 2 and more items lie past the page. With 6 items,
     * three presses give cursor 2 and scrollTop 0; the next two give scrollTop 1 and then 2; the
     * last moves the cursor to 3, which is absolute index 5. Returns true only if something moved.
     */
    public final boolean moveCursor(int dir) {
        if ((dir & 2) != 0 && cursor > 0) {
            if (cursor == 1 && scrollTop > 0) scrollTop--; else cursor--;
            return true;
        }
        if ((dir & 64) != 0 && cursor + scrollTop < items.size() - 1) {
            if (cursor == 2 && items.size() > ITEMS_PER_PAGE + scrollTop) scrollTop++; else cursor++;
            return true;
        }
        return false;
    }

    /**
     * The labelled switch lets inner cases leave the whole dispatch, so the shared follow-up
     * (goBack after screen 15) can be skipped.
     */
    public final void activateSelected() {
        if (cursor + scrollTop == -1) return;
        chosen = cursor + scrollTop;
        dispatch:
        switch (screenId) {
            case 1:
                switch (chosen) {
                    // "Игра" goes to screen 22 in mode 5 and to login screen 2 otherwise.
                    case 0: buildMenu(mode == 5 ? 22 : 2); break;
                    // The version text comes from the MIDlet-Version application property.
                    case 1: controller.messageBox.showMessage(
                        "ПОСЛЕДНИЙ ДОЗОР\nВЕРСИЯ " + controller.game.getAppProperty("MIDlet-Version") + "\n(C)SAMPLE SOFT"); break;
                    case 2: controller.game.showScreen(PromptForm.showSettings("")); break;
                    case 3: controller.exit(false); break;
                }
                break;
            case 2:
                switch (chosen) {
                    case 0: controller.game.showScreen(PromptForm.showAuth("")); break;
                    case 1: controller.messageBox.showMessage("ФУНКЦИЯ НАПОМИНАНИЯ ПАРОЛЯ ПОКА НЕ ДОСТУПНА"); break;
                    case 2: goBack(); break;
                }
                break;
            case 3:
                switch (chosen) {
                    case 0: GameActions.getInstance().scan(); controller.showHint(0); break;
                    case 1: buildMenu(4); break;
                    case 2: buildMenu(5); break;
                    case 3: GameActions.getInstance().showMessages(true); break;
                    case 4: goBack(); break;
                }
                break;
            case 4:
                switch (chosen) {
                    case 0: GameActions.getInstance().showStats(false); break;
                    case 1: GameActions.getInstance().showInventory(); break;
                    case 2: showPowerProgress(); break;
                    case 3: goBack(); break;
                }
                break;
            case 5:
                switch (chosen) {
                    case 0: controller.game.showScreen(PromptForm.showSpeak(GameData.target.label, false)); break;
                    case 1: GameActions.getInstance().showBalance(null); break;
                    case 2: controller.showHint(13); break;
                    case 3: buildMenu(23); break;
                    case 4: controller.messageBox.show("Внимание!\nПерсонаж будет удален. Вся информация будет стерта\nПродолжить?", 7); break;
                    case 5: controller.game.showScreen(PromptForm.showRegistration("", true)); break;
                    case 6: goBack(); break;
                }
                break;
            case 6:
                switch (chosen) {
                    // Buying opens category screen 7. Selling sets sellMode first, so that the
                    // list shown afterwards asks "ПРОДАТЬ?".
                    case 0: sellMode = false; buildMenu(7); break;
                    case 1: sellMode = true; GameActions.getInstance().sell(); break;
                    case 2: goBack(); break;
                }
                break;
            case 7:
                switch (chosen) {
                    case 0: subMode = 0; loadCategory(1); break;
                    case 1: subMode = 1; loadCategory(2); break;
                    case 2: subMode = 2; loadCategory(3); break;
                    case 3: goBack(); break;
                }
                break;
            case 8:
                if (chosen == -1) return;
                // The last row is the "Назад" row that loadCategory or setEntries appended; an
                // empty list also counts as back.
                if (items.size() == 0 || chosen == items.size() - 1) { goBack(); return; }
                // In mode 7 (inventory view) the rows are for display only and picking one does
                // nothing.
                if (mode == 7) return;
                MenuItem selected = (MenuItem) items.elementAt(chosen);
                if (selected == null) return;
                selectedId = selected.id;
                // Selling asks with code 6. Buying asks with code 5, with a longer warning when an
                // item of kind 1 or 2 would replace an amulet or shield the player already holds
                // (count > 0).
                if (sellMode) controller.messageBox.show("ПРОДАТЬ?", 6);
                else {
                    if (selected.kind == 1 && GameData.player.amulets > 0)
                        controller.messageBox.show("ИМЕЮЩИЙСЯ АМУЛЕТ БУДЕТ АВТОМАТИЧЕСКИ ПРОДАН ЗА 80% СТОИМОСТИ\nКУПИТЬ НОВЫЙ АМУЛЕТ", 5);
                    else if (selected.kind == 2 && GameData.player.shields > 0)
                        controller.messageBox.show("ИМЕЮЩИЙСЯ ОБЕРЕГ БУДЕТ АВТОМАТИЧЕСКИ ПРОДАН ЗА 80% СТОИМОСТИ\nКУПИТЬ НОВЫЙ ОБЕРЕГ", 5);
                    else controller.messageBox.show("КУПИТЬ?", 5);
                }
                break;
            case 9:
                // Side is the row plus one: 1 for "СВЕТ", 2 for "ТЬМА". The form is not shown
                // here; hint 12 or 11 is shown instead. Screen 9 has no back row, and goBack
                // ignores it.
                PromptForm form = PromptForm.showRegistration("", false);
                form.side = chosen + 1;
                switch (chosen) { case 0: controller.showHint(12); break; case 1: controller.showHint(11); break; }
                break;
            case 10:
            case 11: {
                PromptForm classForm = PromptForm.showRegistration("", false);
                switch (chosen) {
                    // kind is the row index plus one (1 to 3), and the same mapping is used
                    // for both class menus.
                    case 0: classForm.kind = 1; controller.game.showScreen(classForm); break;
                    case 1: classForm.kind = 2; controller.game.showScreen(classForm); break;
                    case 2: classForm.kind = 3; controller.game.showScreen(classForm); break;
                    case 3: goBack(); break;
                }
                break;
            }
            case 12:
                switch (chosen) {
                    case 0: GameActions.getInstance().attack(GameData.target.label); break;
                    case 1: controller.game.showScreen(PromptForm.showSpeak(GameData.target.label, true)); break;
                    case 2: GameActions.getInstance().scanTarget(GameData.target.label); break;
                    case 3: goBack(); break;
                }
                break;
            case 15:
                switch (chosen) {
                    // "break dispatch" skips the goBack below, so screen 15 stays up behind the
                    // code 10 box; "Постепенно" and "Назад" both reach goBack.
                    case 0: controller.messageBox.show("Будет отправлено смс на номер 1231\nСтоимость 0.25 у.е.\nОтправить?", 10); break dispatch;
                    case 1: GameActions.getInstance().gainStrength(false); break;
                    case 2: break;
                    default: break dispatch;
                }
                goBack(); break;
            case 17:
                switch (chosen) {
                    case 0: GameActions.getInstance().showClanList(); break;
                    case 1: controller.game.showScreen(PromptForm.showClan("", false)); break;
                    case 2: goBack(); break;
                }
                break;
            case 19:
                switch (chosen) {
                    case 0: GameActions.getInstance().showClanList(); break;
                    case 1: GameActions.getInstance().showInfo(GameData.player.owner); break;
                    case 2: GameActions.getInstance().leaveClan(GameData.player.owner); break;
                    case 3: controller.game.showScreen(PromptForm.showClan("", true)); break;
                    case 4: controller.game.showScreen(PromptForm.showInvite("", true)); break;
                    case 5: controller.game.showScreen(PromptForm.showInvite("", false)); break;
                    case 6: goBack(); break;
                }
                break;
            case 20:
                switch (chosen) {
                    case 0: GameActions.getInstance().showClanList(); break;
                    case 1: GameActions.getInstance().showInfo(GameData.player.owner); break;
                    case 2: GameActions.getInstance().leaveClan(GameData.player.owner); break;
                    case 3: goBack(); break;
                }
                break;
            case 21:
                // Screen 21 rows are the Strings given to setStrings, each passed as the name to
                // showInfo.
                if (items.size() == 0 || chosen == items.size() - 1) { goBack(); return; }
                String clanEntry = (String) items.elementAt(chosen);
                if (clanEntry == null) return;
                GameActions.getInstance().showInfo(clanEntry);
                break;
            case 22:
                switch (chosen) {
                    case 0:
                        // The twilight is entered only when currentValue equals maxValue. A partial amount
                        // asks for confirmation with code 2, and adds the remaining time while
                        // gathering runs.
                        if (GameData.player.currentValue == 0) controller.messageBox.showMessage(controller.alertVisible ? "ЖДИ ПОКА ИДЕТ НАБОР СИЛЫ" : "НЕОБХОДИМО ПОПОЛНИТЬ СИЛУ");
                        else if (GameData.player.currentValue == GameData.player.maxValue) GameActions.getInstance().enterTwilight();
                        else {
                            // For example, 3 of 10 with a refill running builds "СИЛЫ 3 ИЗ 10",
                            // then the remaining time, then the question.
                            String warning = "СИЛЫ " + GameData.player.currentValue + " ИЗ " + GameData.player.maxValue + "\n";
                            if (controller.alertVisible) warning += "ОСТАЛОСЬ " + Util.minutesText(controller.refillMinutes) + "\n";
                            warning += "ВОЙТИ В СУМРАК?";
                            controller.messageBox.show(warning, 2);
                        }
                        break;
                    case 1: showPowerProgress(); break;
                    case 2: buildMenu(23); break;
                    case 3: GameActions.getInstance().showMessages(true); break;
                    case 4: controller.game.showScreen(PromptForm.showSpeak("", true)); break;
                    case 5: goBack(); break;
                }
                break;
            case 23:
                switch (chosen) {
                    case 0: GameActions.getInstance().showStats(true); break;
                    case 1: controller.messageBox.show("Будет отправлено смс на номер 1230\nСтоимость 4.00 у.е.\nОтправить?", 11); break;
                    case 2: goBack(); break;
                }
                break;
            case 25:
                if (chosen == -1) return;
                // Message rows are MenuItems from setObjects, and their id is passed to
                // openMessage.
                if (items.size() == 0 || chosen == items.size() - 1) { goBack(); return; }
                MenuItem msg = (MenuItem) items.elementAt(chosen);
                if (msg != null) GameActions.getInstance().openMessage(msg.id);
                break;
        }
        // The early returns in cases 8, 21 and 25 skip this reset unless goBack ran first, since
        // goBack resets chosen itself.
        chosen = -1;
    }

    /**
     * Maps each screen to its parent, and mode 5 picks screen 22 where other modes go to 3, 4 or
     * 5. Screens 3, 6 and 12 set mode 0, which closes the menu; screen 3 also rebuilds itself so
     * the next open starts there. Screens 1 and 9 have no parent, and 10 and 11 only show hint 10.
     */
    public final void goBack() {
        switch (screenId) {
            case 25: buildMenu(mode == 5 ? 22 : 3); break;
            case 12: mode = 0; controller.showHint(0); break;
            case 11:
            case 10: controller.showHint(10); break;
            case 9: return;
            case 8:
                // From a shop list (mode 4) it returns to screen 6 after selling and screen 7
                // after buying. Otherwise it switches to mode 2 and the cabinet, screen 4.
                if (mode == 4) buildMenu(sellMode ? 6 : 7);
                else { mode = 2; buildMenu(4); }
                break;
            case 7: buildMenu(6); break;
            case 6: mode = 0; controller.showHint(0); break;
            case 5: buildMenu(3); break;
            case 4: buildMenu(3); break;
            case 3: mode = 0; controller.showHint(0); buildMenu(3); break;
            case 2: buildMenu(1); break;
            case 22: buildMenu(1); break;
            case 1: return;
            case 15: buildMenu(mode == 5 ? 22 : 4); break;
            case 17: mode = 2; buildMenu(5); break;
            case 19: mode = 2; buildMenu(5); break;
            case 20: mode = 2; buildMenu(5); break;
            case 21: mode = 2; buildMenu(5); break;
            case 23: buildMenu(mode == 5 ? 22 : 5); break;
        }
        chosen = -1;
    }

    /**
     * Labels added here are plain Strings, which paint draws with styles 0 and 1 rather than the
     * MenuItem styles 3 and 4.
     */
    private void addItem(String text) {
        items.addElement(text);
    }

    /**
     * In modes 4 and 7 a status bar, and in mode 8 a typed target, fill the right side of the
     * panel, so the title width shrinks by 25 to 119. Row k of the page is drawn at panel y = 48 +
     * k * 26; row 2, for example, is at 100.
     */
    public final void paint(Graphics g) {
        TextRenderer tr = TextRenderer.getInstance();
        // The panel is 144 by 168 and centred.
        int px = controller.getWidth() / 2 - 72;
        int py = controller.getHeight() / 2 - 84;
        g.drawImage(GameData.background, px, py, Graphics.TOP | Graphics.LEFT);
        int titleReduce = 0;
        if (mode == 4 || mode == 7) {
            titleReduce = 25;
            g.drawImage(GameData.barImage, px + 110, py + 24, Graphics.TOP | Graphics.LEFT);
            tr.drawText(g, GameData.player.statusLine, px + 107, py + 26, 28, 11, 3, true);
        }
        if (mode == 8 && GameData.target.type != 0) {
            titleReduce = 25;
            GameData.target.paint(g);
            tr.drawText(g, GameData.target.levelLabel, px + 100, py + 24, 21, 12, 2, true);
        }
        tr.drawText(g, title, px, py + 24, 144 - titleReduce, 12, 2, true);
        // Draws from scrollTop for up to ITEMS_PER_PAGE rows, stopping early at the end of items.
        for (int i = scrollTop; i < items.size() && i - scrollTop < ITEMS_PER_PAGE; i++) {
            int y = 48 + (i - scrollTop) * 26;
            // A failure while drawing one row is logged, and the loop goes on to the rest.
            try {
                Object obj;
                if ((obj = items.elementAt(i)) instanceof String) {
                    // The selected row is the one at index cursor + scrollTop, and it gets style 1
                    // instead of 0.
                    tr.drawText(g, (String) obj, px + 15 + 3, py + y + 3, 100, 11, i == cursor + scrollTop ? 1 : 0, false);
                } else if (obj instanceof MenuItem) {
                    MenuItem mi = (MenuItem) obj;
                    // An icon pushes the label 20 pixels to the right.
                    if (mi.icon != null) {
                        g.drawImage(mi.icon, px + 15, py + y + 5, Graphics.TOP | Graphics.LEFT);
                        tr.drawText(g, mi.label, px + 15 + 20, py + y + 2, 100, 11, i == cursor + scrollTop ? 4 : 3, false);
                    } else {
                        tr.drawText(g, mi.label, px + 15 + 3, py + y + 2, 100, 11, i == cursor + scrollTop ? 4 : 3, false);
                    }
                    // The detail text is drawn on the same line at x offset 35, except on message
                    // screen 25.
                    if (screenId != 25) tr.drawText(g, mi.detail, px + 15 + 20, py + y + 2, 100, 11, i == cursor + scrollTop ? 4 : 3, false);
                }
            } catch (Exception ex) {
                Util.printError(ex);
            }
        }
    }

    /**
     * Copies at most the first five entries and then appends "Назад". An empty input shows "НЕТ
     * ПРЕДМЕТОВ" and leaves items empty with no back row. screenId is set to 8 directly, without
     * buildMenu, so the title and chosen stay unchanged.
     */
    public final void setEntries(Vector menuItems) {
        items.removeAllElements();
        if (menuItems.size() == 0) {
            controller.messageBox.showMessage("НЕТ ПРЕДМЕТОВ");
        } else {
            for (int i = 0; i < menuItems.size() && i < 5; i++) {
                items.addElement(menuItems.elementAt(i));
            }
            addItem("Назад");
        }
        cursor = 0; scrollTop = 0;
        subMode = mode == 7 ? 3 : 4;
        screenId = 8;
    }

    /**
     * Filters one of three Tables hashtables into a list for screen 8. The order depends on
     * Hashtable enumeration and is not fixed. An unknown category clears items and returns without
     * changing the screen.
     */
    public final void loadCategory(int category) {
        items.removeAllElements();
        sellMode = false;
        Hashtable source;
        switch (category) {
            case 1: source = Tables.imageCache; break;
            case 2: source = Tables.soundCache; break;
            case 3: source = Tables.textCache; break;
            default: return;
        }
        Enumeration e = source.elements();
        while (e.hasMoreElements()) {
            MenuItem mi = (MenuItem) e.nextElement();
            if (category == 3) {
                // Zone from the id: id 325 gives 7 - 24 / 10 = 5. At level -1 or above only items
                // of the player's own zone are kept. At level -2 the item and the player must fall
                // on the same side of 3, both at or below it or both above it.
                int miZone = 7 - (mi.id - 301) / 10;
                if (GameData.player.level >= -1 && GameData.player.zone != miZone ||
                    (GameData.player.level == -2 && (GameData.player.zone > 3 && miZone <= 3 || GameData.player.zone <= 3 && miZone > 3))) continue;
            } else if (GameData.player.level > mi.minLevel) continue;
            items.addElement(mi);
        }
        addItem("Назад");
        cursor = 0;
        // buildMenu(8) keeps the items just loaded and resets the cursor and scroll.
        buildMenu(8);
    }

    /**
     * Shows the strings on screen 21 with a trailing "Назад"; an empty input still gives a list
     * holding only that back row.
     */
    public final void setStrings(Vector strs) {
        items.removeAllElements();
        for (int i = 0; i < strs.size(); i++) addItem((String) strs.elementAt(i));
        addItem("Назад");
        cursor = 0;
        buildMenu(21);
    }

    /**
     * An empty input shows "НЕТ СООБЩЕНИЙ" and leaves the current items and screen as they were.
     */
    public final void setObjects(Vector objs) {
        if (objs.size() == 0) {
            controller.messageBox.showMessage("НЕТ СООБЩЕНИЙ");
            return;
        }
        items.removeAllElements();
        for (int i = 0; i < objs.size(); i++) items.addElement(objs.elementAt(i));
        addItem("Назад");
        cursor = 0;
        buildMenu(25);
    }

    /**
     * Always switches to screen 15 first, then adds a note. While a refill runs it shows progress,
     * for example "НАБРАНО 4 ИЗ 10" and the time left; at a full amount it says the maximum is
     * reached.
     */
    private void showPowerProgress() {
        buildMenu(15);
        if (controller.alertVisible) {
            controller.messageBox.showMessage("СИЛА УЖЕ НАБИРАЕТСЯ\nНАБРАНО " + GameData.player.currentValue + " ИЗ " + GameData.player.maxValue + "\nОСТАЛОСЬ " + Util.minutesText(controller.refillMinutes));
        } else if (GameData.player.currentValue == GameData.player.maxValue) {
            controller.messageBox.showMessage("СИЛА НАБРАНА ДО МАКСИМУМА");
        }
    }
}
