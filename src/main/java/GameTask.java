import javax.microedition.lcdui.Graphics;

// ============================================================
//  GameTask — базовый класс игровой задачи.
//  Наследники реализуют tick(), update(), paint(),
//  onAttach(), onDetach().
// ============================================================
public abstract class GameTask {
    public GameCanvas host;     // игровой холст, владеющий задачей
    public volatile int state;      // 0 — остаться, иначе номер следующего экрана

    // Привязывает задачу к холсту; следующий экран ещё не выбран
    public final void attach(GameCanvas canvas) {
        // host is set before onAttach so that the subclass can use it there.
        this.host = canvas;
        this.state = 0;
        onAttach();
    }

    // Открепляет задачу от холста
    public final void detach() {
        // onDetach runs while host is still set.
        onDetach();
        this.host = null;
    }

    // Возвращает выбранный следующий экран; пока он не выбран, проводит такт задачи
    public final int getState() {
        // Once a next screen is chosen, tick is no longer called. volatile makes a value written
        // on another thread visible here.
        if (this.state == 0)
            tick();
        return this.state;
    }

    // Переопределяемая логика
    public abstract void onAttach();
    public abstract void onDetach();
    public abstract void update(int keyCode);
    public abstract void paint(Graphics g);
    public abstract void tick();
}
