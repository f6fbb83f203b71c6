/*
 * Tests the board: a board line sent through a FakeServer after login and the BoardState parsed
 * from it; board settings and a board folder on disk, checked through painted pixels; and export
 * of the last board line through the file chooser in two formats. Each test gets a fresh data
 * folder and client, and closes the client afterwards.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class BoardTest {

	/**
	 * The colon-separated board line used by every test; its second and third fields are the
	 * player and opponent names.
	 */
	static final String LINE = "board:alice:bob:3:1:2:0:-2:0:0:0:0:3:0:0:0:0:0:-4:0:0:0:0:0:0:2:0:0:0:0:-3:0:-1:0:0:5:2:2:0:1:0:-1:1:0:25:4:10:2:1:0:0:0:0";

	private ChatClient client;
	private File data;

	@Before
	public void start() throws Exception {
		data = Gui.newDataFolder();
		client = Gui.newClient();
	}

	@After
	public void stop() throws Exception {
		Gui.close(client);
	}

	@Test
	public void boardLineReachesThePanelAndTheRecord() throws Exception {
		FakeServer server = new FakeServer();
		// The client must be logged in before the line is sent, so there is a connection to send
		// it on.
		server.logIn(client, "alice");
		server.send(LINE + "\r\n");
		// The line arrives asynchronously, so the test polls until the record's current board
		// matches before reading the panel.
		Gui.waitFor("board", new Gui.Condition() {
			public boolean holds() {
				return client.gameRecord.currentBoard().equals(LINE);
			}
		});
		BoardState state = client.boardPanel.primaryHolder;
		assertEquals(new Player("alice", 1), state.player);
		assertEquals(new Player("bob", 2), state.opponent);
		// direction 1: the own home, the line's 19 to 24, is at positions 1 to 6
		assertEquals(3, state.points[1]);
		assertEquals(-2, state.points[6]);
		assertEquals(2, state.points[24]);
		// Changing that one field from 1 to -1 makes position 1 hold 2, the count that sits at
		// position 24 with the original line.
		assertEquals(2, ResourceRegistry.parseBoard(LINE.replace(":-1:1:0:25:", ":-1:-1:0:25:")).points[1]);
		assertEquals(2, state.bar);
		assertEquals(1, state.opponentBar);
		assertEquals(4, state.playerOff);
		assertEquals(10, state.opponentOff);
		assertEquals(2, state.cube);
		assertEquals('o', state.turn);
		server.close();
	}

	private int pixel(int x, int y) throws Exception {
		// The image is the same size as the panel, so the whole panel paints into it.
		final BufferedImage image = new BufferedImage(576, 436, BufferedImage.TYPE_INT_RGB);
		Gui.onEdt(new Runnable() {
			public void run() {
				client.boardPanel.setSize(576, 436);
				client.boardPanel.paint(image.getGraphics());
			}
		});
		// Masking drops the alpha byte, so results compare with Color.getRGB() & 0xffffff.
		return image.getRGB(x, y) & 0xffffff;
	}

	@Test
	public void boardSettingsTakeEffectOnOk() throws Exception {
		// Builds a complete board folder with the metrics files, an information file, a board
		// image and a thumbnail; the empty incomplete folder beside it is expected to stay out of
		// the list.
		File wood = new File(data, "boards/wood");
		wood.mkdirs();
		new FileWriter(new File(wood, "normal.metrics")).close();
		new FileWriter(new File(wood, "reverse.metrics")).close();
		FileWriter info = new FileWriter(new File(wood, "information.metrics"));
		info.write("Jane Carpenter\n");
		info.close();
		// A new BufferedImage is all black, which gives the 300 x 200 label and the 0 pixel read
		// at the end.
		ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", new File(wood, "board.png"));
		ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "gif", new File(wood, "thumbnail.gif"));
		new File(data, "boards/incomplete").mkdirs();

		// the tray is right of the board, between the two halves of borne-off checkers
		assertEquals(client.settings.frameColour.getRGB() & 0xffffff, pixel(548, 228));

		Gui.click(Gui.item(client, "Board..."));
		JDialog dialog = Gui.dialog("Board settings");
		JCheckBox vector = (JCheckBox) Gui.find(dialog, JCheckBox.class, 0);
		assertTrue(vector.isSelected());
		Gui.click(Gui.button(dialog, "Colours/Textures..."));
		JDialog colours = Gui.dialog("Colours");
		((JButton) Gui.button(colours, "Frame")).setBackground(Color.orange);
		((JButton) Gui.button(colours, "Board")).setBackground(Color.pink);
		Gui.click(Gui.button(colours, "Ok"));
		// Ticking the second checkbox is what sets mirrored, which the wait below looks for.
		Gui.click((JCheckBox) Gui.find(dialog, JCheckBox.class, 1));
		Gui.click(Gui.button(dialog, "Ok"));
		Gui.waitFor("mirrored", new Gui.Condition() {
			public boolean holds() {
				return client.boardPanel.mirrored;
			}
		});
		// After mirroring, the frame colour is at the left and the board colour is where the frame
		// was before.
		assertEquals(Color.orange.getRGB() & 0xffffff, pixel(28, 228));
		assertEquals(Color.pink.getRGB() & 0xffffff, pixel(548, 228));

		Gui.click(Gui.item(client, "Board..."));
		dialog = Gui.dialog("Board settings");
		final JList list = (JList) Gui.find(dialog, JList.class, 0);
		// Only wood is listed, so the folder without the board files is left out.
		assertEquals(1, list.getModel().getSize());
		// Unticks the first checkbox, which starts ticked, before selecting the image board in the
		// list.
		Gui.click((JCheckBox) Gui.find(dialog, JCheckBox.class, 0));
		Gui.onEdt(new Runnable() {
			public void run() {
				list.setSelectedValue("wood", false);
			}
		});
		assertNotNull(Gui.find(dialog, JLabel.class, 0));
		// Gathers every label text, each ended by '|', so the author line and the size can be
		// matched as whole texts.
		StringBuffer labels = new StringBuffer();
		for (int i = 0; Gui.find(dialog, JLabel.class, i) != null; i++)
			labels.append(((JLabel) Gui.find(dialog, JLabel.class, i)).getText()).append('|');
		assertTrue(labels.toString(), labels.indexOf("Jane Carpenter|") >= 0 && labels.indexOf("300 x 200|") >= 0);
		Gui.click(Gui.button(dialog, "Ok"));
		Gui.waitFor("image board", new Gui.Condition() {
			public boolean holds() {
				return client.boardPanel.boardImage != null;
			}
		});
		assertEquals("wood", client.settings.selectedBoard);
		// The board is now drawn from the black image.
		assertEquals(0, pixel(100, 228));
	}

	/**
	 * Chooses the filter by index, checks the suggested name has that filter's extension, sets the
	 * target name, approves, and waits until the file has content.
	 */
	private File export(final int filter, final String name) throws Exception {
		Gui.click(Gui.item(client, "Export Position..."));
		JDialog dialog = Gui.dialog("Save");
		final ResourceFileChooser chooser = (ResourceFileChooser) Gui.find(dialog, ResourceFileChooser.class, 0);
		// A one-element array lets the anonymous Runnable hand the file back.
		final File[] file = new File[1];
		Gui.onEdt(new Runnable() {
			public void run() {
				chooser.setFileFilter(chooser.getChoosableFileFilters()[filter]);
				// changing the filter changes the extension of the file chosen
				if (!chooser.getSelectedFile().getName().endsWith(filter == 0 ? ".ascii" : ".pos"))
					throw new AssertionError(chooser.getSelectedFile().getName());
				// The name is set after the filter, since changing the filter rewrites the
				// extension.
				chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), name));
				file[0] = chooser.getSelectedFile();
				chooser.approveSelection();
			}
		});
		Gui.waitFor("export", new Gui.Condition() {
			public boolean holds() {
				// A non-empty file is taken as the sign that the export has been written.
				return file[0].length() > 0;
			}
		});
		return file[0];
	}

	@Test
	public void exportWritesTheLastBoardAsDiagramAndPosition() throws Exception {
		Gui.onEdt(new Runnable() {
			public void run() {
				// substring(22) drops the first six fields of LINE, so this line has other names
				// and scores; export must use the later LINE.
				client.registry.dispatch("board:x:y:1:0:0:" + BoardTest.LINE.substring(22));
				client.registry.dispatch(LINE);
			}
		});
		File ascii = export(0, "game.ascii");
		String text = new String(Files.readAllBytes(ascii.toPath()), "ISO-8859-1");
		assertTrue(text, text.startsWith("alice (X) vs bob (O)\r\n\r\n O to play (5 2)\r\n"));
		assertTrue(text, text.indexOf(" Score X-O: 1-2 (3)\r\n Cube: 2 (owned by O)") >= 0);

		File pos = export(1, "game.pos");
		byte[] bytes = Files.readAllBytes(pos.toPath());
		assertEquals("game.pos", pos.getName());
		// Checks bytes in the position file: the first byte, byte 12, and the player name at
		// offset 37.
		assertEquals(126, bytes[0]);
		assertEquals(2, bytes[12]);
		assertEquals("alice", new String(bytes, 37, 5, "ISO-8859-1"));

		// switching the filter back and forth changes only the extension of a name with a dot
		Gui.onEdt(new Runnable() {
			public void run() {
				ResourceFileChooser chooser = new ResourceFileChooser(client.registry.resolve("my.game.ascii"));
				chooser.setFileFilter(chooser.getChoosableFileFilters()[1]);
				chooser.setFileFilter(chooser.getChoosableFileFilters()[0]);
				assertEquals("my.game.ascii", chooser.getSelectedFile().getName());
			}
		});
	}
}
