/**
 * Starts play by pushing a new GameScene onto the given loop.
 */
public class Alice extends BaseMidlet {

    public final void initGame(GameLoop game) {
        game.pushScene(new GameScene(game));
    }

}
