/*
 * Runs as a background task that loads startup resources and calls checkpoint with rising values
 * from 10 to 100 between the steps. It loads numbered images, gives the tileset to Tile, opens a
 * record store, and cuts labels and icons from the panel image. It then reads map, tile and text
 * data through the shared BitReader and finally builds the main menu from these results. A failed
 * load leaves fields null or partly filled instead of stopping the task, and reset closes the
 * record store.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class LoadingScreen extends TaskThread {
	public MainMenuScreen menu;
	public RecordStore recordStore;
	public Image panelImage;
	public Image backgroundImage;
	public Image buttonImage;
	public Image fontImage;
	public Image tilesetImage;
	public Image cursorImage;
	public ComboComponent selectLabel;
	public ComboComponent backLabel;
	public ComboComponent skipLabel;
	public ComboComponent firePrompt;
	public ComboComponent gemIcon;
	public ComboComponent clockIcon;
	public ComboComponent tokenIcon;
	private StringBuffer imagePath;
	public int[] mapData;
	public int[] tileData;
	public int screenWidth;
	public int screenHeight;
	private GameLoop host;
	public BitReader reader;

	public LoadingScreen(GameLoop host) {
		this.reader = new BitReader();
		// loadImage overwrites only index 2 with one character, so image indices must be 0 to 9.
		this.imagePath = new StringBuffer("/i?");
		this.host = host;
		this.screenWidth = host.canvas.getWidth();
		this.screenHeight = host.canvas.getHeight();
	}

	public final void work() throws InterruptedException {
		this.checkpoint(10);
		this.backgroundImage = this.loadImage(0);
		this.checkpoint(15);
		this.loadImage(1);
		this.checkpoint(20);
		this.panelImage = this.loadImage(2);
		this.checkpoint(25);
		this.buttonImage = this.loadImage(3);
		this.checkpoint(30);
		this.fontImage = this.loadImage(4);
		this.checkpoint(35);
		this.cursorImage = this.loadImage(5);
		this.checkpoint(40);
		this.tilesetImage = this.loadImage(6);
		this.checkpoint(45);
		// Shift 4 gives Tile a 16-pixel tile size and a mask of 15.
		Tile.setAtlas(4, this.tilesetImage);
		this.checkpoint(50);

		try {
			// Opens or creates the store named "r"; on failure recordStore stays null, which reset
			// checks for.
			this.recordStore = RecordStore.openRecordStore("r", true);
		} catch (RecordStoreException e) {
		}

		this.checkpoint(60);
		// Each call cuts a sub-rectangle of panelImage given as source x, source y, width and
		// height, with no margin; selectLabel, for example, shows the 18 by 8 region at (0, 132).
		this.selectLabel = ComboComponent.createImageComponent(this.panelImage, 0, 132, 18, 8, 0);
		this.backLabel = ComboComponent.createImageComponent(this.panelImage, 12, 118, 10, 8, 0);
		this.skipLabel = ComboComponent.createImageComponent(this.panelImage, 0, 140, 13, 8, 0);
		this.firePrompt = ComboComponent.createImageComponent(this.panelImage, 13, 140, 9, 8, 0);
		this.gemIcon = ComboComponent.createImageComponent(this.panelImage, 0, 118, 12, 14, 0);
		this.clockIcon = ComboComponent.createImageComponent(this.panelImage, 0, 106, 12, 12, 0);
		this.tokenIcon = ComboComponent.createImageComponent(this.panelImage, 12, 106, 7, 12, 0);
		this.checkpoint(70);

		int i;
		// An IOException stops the rest of this block, so mapData or tileData may be left null or
		// partly filled.
		try {
			this.reader.loadResource(this.getClass(), "/md");
			this.mapData = new int[this.reader.length];

			for(i = 0; i < this.mapData.length; ++i) {
				this.mapData[i] = this.reader.readByte();
			}

			this.reader.loadResource(this.getClass(), "/td");
			// /td is read as two-byte values, so it has half as many entries as bytes.
			this.tileData = new int[this.reader.length / 2];

			for(i = 0; i < this.tileData.length; ++i) {
				this.tileData[i] = this.reader.readShort();
			}
		} catch (IOException e) {
		}

		try {
			this.reader.loadResource(this.getClass(), "/tr");
			// Exactly 31 strings are read, and readString is given tileData, so the text load uses
			// the result of the /td step above.
			TextTable.texts = new String[31];

			for(i = 0; i < 31; ++i) {
				TextTable.texts[i] = this.reader.readString(this.tileData);
			}
		} catch (IOException e) {
		}

		this.checkpoint(80);
		this.menu = new MainMenuScreen(this.host, this);
		this.checkpoint(90);
		System.gc();
		this.checkpoint(100);
	}

	/**
	 * Any failure, including a missing resource, returns null instead of throwing, so the image
	 * fields can end up null.
	 */
	private final Image loadImage(int index) {
		// the resource name is "/i" followed by the image index digit
		this.imagePath.setCharAt(2, (char)(index + 48));

		try {
			return Image.createImage(this.imagePath.toString());
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Errors on close are swallowed, and recordStore keeps its reference.
	 */
	public final void reset() {
		try {
			if (this.recordStore != null) {
				this.recordStore.closeRecordStore();
			}
		} catch (RecordStoreException e) {
		}
	}
}
