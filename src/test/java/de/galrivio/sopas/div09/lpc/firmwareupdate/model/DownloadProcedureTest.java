/*
 * Calls the private loadThirdStage of DownloadProcedure by reflection. The model, service pack,
 * board and device are all built from dynamic proxies, and the test records the length of each
 * block the device receives. A 1024-byte image must go out as exactly two 512-byte blocks, and the
 * method must return 1.
 */
package de.galrivio.sopas.div09.lpc.firmwareupdate.model;

import static org.junit.Assert.assertEquals;

import de.galrivio.sopas.div09.lpc.firmwareupdate.ssp.IBoard;
import de.galrivio.sopas.div09.lpc.firmwareupdate.ssp.IComponent;
import de.galrivio.sopas.div09.lpc.firmwareupdate.ssp.IFirmware;
import de.galrivio.sopas.div09.lpc.firmwareupdate.ssp.IFirmwareHeader;
import de.galrivio.sopas.div09.lpc.firmwareupdate.ssp.ISSPHeader;
import de.galrivio.sopas.div09.lpc.firmwareupdate.ssp.ISickServicePack;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

/** The LPC download splits an image into 512-byte blocks for the bootloader's progFwBlk. */
public class DownloadProcedureTest {

	/** Answers each call by the method's name from the map. */
	private static <T> T stub(Class<T> type, Map<String, Object> answers) {
		// Each interface method returns the map entry for its name, so any unlisted call returns
		// null. A primitive return type missing from the map would make the proxy throw when the
		// null is unboxed.
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(proxy, method, args) -> answers.get(method.getName())));
	}

	@Test
	public void thirdStageOfTwoFullBlocksSendsBothWhole() throws Exception {
		List<Integer> blocks = new CopyOnWriteArrayList<>();
		IDeviceAdapter device = (IDeviceAdapter) Proxy.newProxyInstance(IDeviceAdapter.class.getClassLoader(),
				new Class<?>[] { IDeviceAdapter.class }, (proxy, method, args) -> {
					// Every device call's fourth argument is taken as the block bytes, and every
					// call answers FU_OK.
					blocks.add(((byte[]) args[3]).length);
					return Status.FU_OK;
				});
		IBoard board = stub(IBoard.class, Map.of("getIndex", 0, "getComponents", List.of(stub(IComponent.class, Map.of("getIndex", 0)))));
		ISickServicePack ssp = stub(ISickServicePack.class, Map.of("getHeader", stub(ISSPHeader.class, Map.of("getBoards", List.of(board)))));
		IFwUpdateModel model = stub(IFwUpdateModel.class, Map.of("getDevice", device, "getServicePack", ssp));
		IFirmware thirdStage = stub(IFirmware.class, Map.of("getHeader",
				stub(IFirmwareHeader.class, Map.of("getBoardIndex", 0, "getComponentIndex", 0, "getImageLength", 1024))));
		IBinaryImage image = stub(IBinaryImage.class, Map.of("getLength", 1024));

		Method load = DownloadProcedure.class.getDeclaredMethod("loadThirdStage", IFwUpdateModel.class, IFirmware.class);
		load.setAccessible(true);
		// The constructor's function returns the same 1024-byte image for any firmware and
		// version.
		assertEquals(1, load.invoke(new DownloadProcedure((firmware, version) -> image), model, thirdStage));
		assertEquals(List.of(512, 512), blocks);
	}
}
