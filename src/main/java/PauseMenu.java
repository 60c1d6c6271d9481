/**
 * Gives the pause menu three labels and turns a chosen index into the next state: 0 or 5 resumes
 * after updateElapsed, 1 opens the controls help with helpCaller 1, 2 sets state 7, and any other
 * index leaves state as it was.
 */
public final class PauseMenu extends RadarMenu {

  public final String[] getMenuItems() {
    return new String[]{
      "\u041F\u0440\u043E\u0434\u043E\u043B\u0436\u0438\u0442\u044C",
      "\u041F\u043E\u043C\u043E\u0449\u044C",
      "\u0412\u044B\u0445\u043E\u0434"
    };
  }

  public final void onSelect(int selected) {
    switch (selected) {
      case 0:
      case 5:
        // the paused time doesn't count against the mission
        game.updateElapsed();
        state = 2;
        break;

      case 1:
        game.hint = MainMenu.CONTROLS_HELP;
        game.helpCaller = 1;
        state = 14;
        break;

      case 2:
        state = 7;
        break;
    }
  }
}
