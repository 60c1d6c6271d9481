import javax.microedition.lcdui.Graphics;

// ============================================================
//  GameTask — базовый класс игровой задачи.
//  Наследники реализуют initialize(), update(), paint(),
//  onAttach(), onDetach().
// ============================================================
public abstract class GameTask {
    public GameCanvas host;     // игровой холст, владеющий задачей
    public volatile int state;      // 0 — не инициализирована

    // Привязывает задачу к холсту и переходит в состояние "не инициализирована"
    public final void attach(GameCanvas canvas) {
        this.host = canvas;
        this.state = 0;
        onAttach();
    }

    // Открепляет задачу от холста
    public final void detach() {
        onDetach();
        this.host = null;
    }

    // Возвращает текущее состояние задачи (инициализирует при необходимости)
    public final int getState() {
        if (this.state == 0)
            initialize();
        return this.state;
    }

    // Переопределяемая логика
    public abstract void onAttach();
    public abstract void onDetach();
    public abstract void update(int ticks);
    public abstract void paint(Graphics g);
    public abstract void initialize();
}
