/*
 * Stands in for an application that uses the bundle: it creates the components that the example
 * pages (example/full.jsp, example/lw.jsp) show and registers them in the registry under the ids
 * the pages use, with a few listeners and styles so that the pages show event handlers and
 * attributes taken from the components. A button on each page changes other components of the
 * page, which the dispatcher then pushes to the pages' channels.
 */
package launcher;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import org.welnetra.services.wgui.ContainerModel;
import org.welnetra.services.wgui.Dimension;
import org.welnetra.services.wgui.Measure;
import org.welnetra.services.wgui.WButton;
import org.welnetra.services.wgui.WCheckBox;
import org.welnetra.services.wgui.WComboBox;
import org.welnetra.services.wgui.WComponent;
import org.welnetra.services.wgui.WComponentsRegistry;
import org.welnetra.services.wgui.WContainer;
import org.welnetra.services.wgui.WDialog;
import org.welnetra.services.wgui.WForm;
import org.welnetra.services.wgui.WLabel;
import org.welnetra.services.wgui.WLink;
import org.welnetra.services.wgui.WList;
import org.welnetra.services.wgui.WOption;
import org.welnetra.services.wgui.WOptionGroup;
import org.welnetra.services.wgui.WRadio;
import org.welnetra.services.wgui.WTextArea;
import org.welnetra.services.wgui.WTextField;
import org.welnetra.services.wgui.WTree;
import org.welnetra.services.wgui.WTreeNode;
import org.welnetra.services.wgui.lw.LWButton;
import org.welnetra.services.wgui.lw.LWCheckBox;
import org.welnetra.services.wgui.lw.LWForm;
import org.welnetra.services.wgui.lw.LWRadio;
import org.welnetra.services.wgui.validator.ValidationException;

class ExampleApplication {

	/** The listener the example gives its components: the event's parameters go to standard out. */
	private static final Consumer<Map<String, String>> PRINT = p -> System.out.println("event " + p);

	private ExampleApplication() {
	}

	static void register(WComponentsRegistry registry) throws Exception {
		registerFull(registry);
		registerLW(registry);
	}

	/** The components of example/full.jsp (ids 1 to 29; the options the button adds from 101 up). */
	private static void registerFull(WComponentsRegistry registry) throws Exception {
		WForm form = new WForm(1, null);
		form.setName("order");
		form.addListener(104, PRINT);
		registry.register(form);

		WLabel text = new WLabel(2, null);
		text.setText("Your order");
		text._setCssClass("title");
		text.setStyle("color", "navy");
		registry.register(text);

		WLabel image = new WLabel(3, null);
		image.setImageSource("/wf/img/cup.png");
		image.setImageWidth("16");
		image.setText("Coffee");
		image.setTextAlignment("2");
		registry.register(image);

		WButton button = new WButton(4, null);
		button.setText("Send");
		button.setType(2);
		button.setOnmouseover("this.focus()");
		button.addListener(501, PRINT);
		button.addListener(101, PRINT);
		registry.register(button);

		WLink link = new WLink(5, null);
		link.setText("Next page");
		link.addListener(101, PRINT);
		registry.register(link);

		WTextField name = new WTextField(6, null);
		name.setValue("Ann");
		name.setAutocomplete("off");
		name.setMaxLength("20");
		name.addListener(300, PRINT);
		registry.register(name);

		WTextArea note = new WTextArea(7, null);
		note.setValue("a<b");
		note.setRows(3);
		note.setColumns(30);
		registry.register(note);

		WCheckBox sugar = new WCheckBox(8, null);
		sugar._setText("Sugar");
		sugar._setSelected(true);
		sugar.addListener(300, PRINT);
		registry.register(sugar);

		WRadio small = new WRadio(9, null);
		small._setName("size");
		small._setText("Small");
		small._setSelected(true);
		registry.register(small);
		WRadio large = new WRadio(10, null);
		large._setName("size");
		large._setText("Large");
		registry.register(large);

		WComboBox kind = new WComboBox(11, null);
		kind.addOption(option(registry, 12, "Espresso", true));
		WOptionGroup milk = new WOptionGroup(13, null);
		milk.setLabel("With milk");
		milk.addOption(option(registry, 14, "Latte", false));
		kind.addOption(milk);
		registry.register(milk);
		registry.register(kind);

		WList extras = new WList(15, null);
		extras.setMultipleSelection(true);
		extras.addOption(option(registry, 16, "Cream", false));
		extras.addOption(option(registry, 17, "Cinnamon", false));
		registry.register(extras);

		// An empty combo box whose options the page writes with wf:optiongroup and wf:option tags.
		registry.register(new WComboBox(18, null));
		WOptionGroup cups = new WOptionGroup(19, null);
		cups.setLabel("Cups");
		registry.register(cups);
		registry.register(option(registry, 20, "One", false));

		// Send: a new label text, field value and form target, sugar off and one more option.
		AtomicInteger sent = new AtomicInteger();
		button.addListener(101, p -> {
			text.setText("Order sent");
			try {
				name.setValue("Bob");
			} catch (ValidationException e) {
				throw new IllegalStateException(e);
			}
			sugar.setSelected(false);
			int n = sent.incrementAndGet();
			kind.addOption(option(registry, 100 + n, "Extra " + n, false));
			form.setTarget("result");
		});
	}

	/** The components of example/lw.jsp (ids 30 to 69). */
	private static void registerLW(WComponentsRegistry registry) throws Exception {
		LWForm form = new LWForm(30, null);
		form.setName("settings");
		registry.register(form);
		LWButton save = new LWButton(31, null);
		save.setText("Save");
		save._setName("save");
		save.addListener(101, PRINT);
		LWCheckBox sound = new LWCheckBox(32, null);
		sound.setText("Sound");
		sound._setName("sound");
		sound.setSelected(true);
		LWRadio light = new LWRadio(33, null);
		light.setText("Light");
		light._setName("theme");
		light.setSelected(true);
		LWRadio dark = new LWRadio(34, null);
		dark.setText("Dark");
		dark._setName("theme");
		for (LWButton input : new LWButton[] { save, sound, light, dark }) {
			form.addInput(input);
			registry.register(input);
		}

		WContainer container = new WContainer(40, null);
		WLabel cellLabel = new WLabel(42, null);
		cellLabel.setText("Cell label");
		WComboBox cellCombo = new WComboBox(43, null);
		cellCombo.addOption(option(registry, 44, "North", true));
		cellCombo.addOption(option(registry, 45, "South", false));
		LWCheckBox cellCheck = new LWCheckBox(46, null);
		cellCheck.setText("Cell check box");
		WComponent[] cells = { lwButton(registry, 41, "Cell button"), cellLabel, cellCombo, cellCheck };
		container.setModel(model(cells));
		registry.register(container);
		registry.register(cellLabel);
		registry.register(cellCombo);
		registry.register(cellCheck);

		WDialog dialog = new WDialog(50, null);
		dialog.setModel(new ContainerModel(1, 1));
		dialog.setSize(new Dimension(new Measure(300, 1), new Measure(50, 2)));
		dialog.setModal(true);
		dialog.setAutoCenter(true);
		registry.register(dialog);
		lwButton(registry, 51, "Close");

		// Save: sound off, the dialog opened, and the container's cells: on odd clicks two cells get
		// new buttons and one is emptied, on even clicks a new model puts the first cells back.
		WComponent[] added = { lwButton(registry, 47, "Added one"), lwButton(registry, 48, "Added two") };
		AtomicInteger clicks = new AtomicInteger();
		save.addListener(101, p -> {
			sound.setSelected(false);
			dialog.setOpened(true);
			if (clicks.incrementAndGet() % 2 == 1) {
				ContainerModel model = container.getModel();
				model.setComponent(0, 0, added[0]);
				model.setComponent(0, 1, added[1]);
				model.setComponent(1, 1, null);
			} else {
				container.setModel(model(cells));
			}
		});

		WTree tree = new WTree(60, null);
		tree.addNode(new WTreeNode(lwButton(registry, 61, "Drinks"), null));
		WTree food = new WTree(62, null);
		food.addNode(new WTreeNode(lwButton(registry, 64, "Bread"), null));
		food.addNode(new WTreeNode(lwButton(registry, 65, "Cake"), null));
		tree.addNode(new WTreeNode(lwButton(registry, 63, "Food"), food));
		registry.register(tree);
	}

	/** The container's 2 x 2 grid with the cells in row order. */
	private static ContainerModel model(WComponent[] cells) {
		ContainerModel model = new ContainerModel(2, 2);
		model.setColumnWidth(0, new Measure(120, 1));
		model.setRowHeight(0, new Measure(30, 1));
		model.setVisibleDimension(new Dimension(new Measure(100, 2), new Measure(80, 1)));
		for (int i = 0; i < cells.length; i++) {
			model.setComponent(i / 2, i % 2, cells[i]);
		}
		return model;
	}

	private static WOption option(WComponentsRegistry registry, int id, String text, boolean selected) {
		WOption option = new WOption(id, null);
		option._setText(text);
		option._setSelected(selected);
		registry.register(option);
		return option;
	}

	private static LWButton lwButton(WComponentsRegistry registry, int id, String text) {
		LWButton button = new LWButton(id, null);
		button.setText(text);
		registry.register(button);
		return button;
	}
}
