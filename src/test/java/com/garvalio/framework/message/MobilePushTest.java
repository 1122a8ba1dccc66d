package com.garvalio.framework.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.garvalio.framework.container.AppContainer;
import com.garvalio.framework.message.domain.AlertInfo;
import com.garvalio.framework.message.domain.Device;
import com.garvalio.framework.message.domain.Message;
import com.garvalio.framework.message.domain.MessageReceiver;
import com.garvalio.framework.message.domain.MessageSetVO;
import com.garvalio.framework.message.domain.NoDisturbTime;
import com.garvalio.framework.message.service.IDeviceService;
import com.garvalio.framework.util.PlatformTools;
import com.garvalio.stubs.PushServers;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

public class MobilePushTest {

	static IDeviceService devices = AppContainer.getBean(IDeviceService.class);

	@BeforeClass
	public static void startStandIns() throws Exception {
		// The same ports that PushServers.main uses; the servers stay up for every test in the
		// class.
		PushServers.start(8887, 8888);
	}

	/**
	 * sourceType is what the alert settings are matched on ("notice" or "ad" here), and appCode
	 * "app" is the value the forwarded body is expected to carry.
	 */
	private static Message push(String sourceType, String... users) {
		Message msg = MessageControllerTest.message("手机", "2", users);
		msg.setSourceType(sourceType);
		msg.setAppCode("app");
		return msg;
	}

	private static AlertInfo alert(String type, String isAlert) {
		AlertInfo info = new AlertInfo();
		info.setType(type);
		info.setIsAlert(isAlert);
		return info;
	}

	@Test
	public void devicesAreRegisteredMovedQueriedAndSet() {
		String alice = PlatformTools.getID();
		String bob = PlatformTools.getID();
		String appCode = PlatformTools.getID();
		devices.register(alice, appCode, "data");
		devices.register(bob, appCode, "data2");
		// Registering bob under alice's appCode moves the device: its user becomes bob and alice's
		// list is empty.
		assertEquals(bob, devices.getDevice(appCode).getUserId());
		assertEquals(0, devices.getDeviceList(alice).size());

		// 801 receivers: two batches, a device in each
		String carol = PlatformTools.getID();
		devices.register(carol, PlatformTools.getID(), null);
		List<MessageReceiver> receivers = new ArrayList<MessageReceiver>();
		for (int i = 0; i < 801; i++) {
			MessageReceiver r = new MessageReceiver();
			// The first receiver is bob and the 801st is carol, and the rest have no devices, so a
			// count of 2 means both batches were searched.
			r.setUserId(i == 0 ? bob : i == 800 ? carol : PlatformTools.getID());
			receivers.add(r);
		}
		assertEquals(2, devices.getDeviceList(receivers).size());

		MessageSetVO set = new MessageSetVO();
		set.setUserId(alice);
		NoDisturbTime night = new NoDisturbTime();
		night.setStartTime("22:00");
		night.setEndTime("07:00");
		set.setNoDisturbTime(List.of(night));
		// The same set object feeds both calls; afterwards both settings must read back for alice.
		devices.setNoDisturbTime(set);
		set.setAlertInfo(List.of(alert("notice", "0")));
		devices.setAlert(set);
		assertEquals("07:00", devices.getNoDisturbTime(alice).getNoDisturbTime().get(0).getEndTime());
		assertEquals("notice", devices.getAlert(alice).getAlertInfo().get(0).getType());
		// After the two settings calls alice's device list holds one entry, where it held none
		// before them.
		assertEquals(1, devices.getDeviceList(alice).size());

		devices.unRegister(bob, appCode);
		assertNull(devices.getDevice(appCode));
	}

	@Test
	public void pushReachesTheMobileServerUnlessDisturbedOrNotAlerted() throws Exception {
		PushServers.received.clear();
		String user = PlatformTools.getID();
		String appCode = PlatformTools.getID();
		devices.register(user, appCode, "token");
		MessageSetVO set = new MessageSetVO();
		set.setUserId(user);
		// "notice" is alerted ("1") and "ad" is not ("0").
		set.setAlertInfo(List.of(alert("notice", "1"), alert("ad", "0")));
		devices.setAlert(set);

		MessageHelper.sendMessage(user, push("notice"));
		String sent = PushServers.received.poll(10, TimeUnit.SECONDS);
		assertTrue(sent.startsWith("ws: "));
		// substring(4) drops the "ws: " prefix before the JSON is parsed.
		Map<?, ?> mobile = JSON.parseObject(sent.substring(4), Map.class);
		assertEquals("手机 内容", mobile.get("message"));
		assertEquals(appCode, ((Map<?, ?>) ((List<?>) mobile.get("senders")).get(0)).get("appCode"));
		// a broadcast reaches its receivers' devices too
		MessageHelper.broadcast(push("notice", user));
		assertTrue(PushServers.received.poll(10, TimeUnit.SECONDS).startsWith("ws: "));
		// a context without the socket handler sends to a list all the same
		WSHandler handler = MessageHelper.myHandler;
		MessageHelper.myHandler = null;
		try {
			MessageHelper.sendMessage(push("notice", user));
		} finally {
			// Restores the static handler, even on failure, so later sends and other tests see it.
			MessageHelper.myHandler = handler;
		}

		MessageHelper.sendMessage(user, push("ad"));
		NoDisturbTime now = new NoDisturbTime();
		// A window from an hour ago to an hour ahead, as HH:mm; at 23:30:12 it gives "22:30" to
		// "00:30", crossing midnight like the 22:00–07:00 night setting.
		now.setStartTime(LocalTime.now().minusHours(1).toString().substring(0, 5));
		now.setEndTime(LocalTime.now().plusHours(1).toString().substring(0, 5));
		set.setNoDisturbTime(List.of(now));
		devices.setNoDisturbTime(set);
		MessageHelper.sendMessage(user, push("notice"));
		// The queue must stay empty for a second after the handler-less list send, the "ad" send
		// and the send inside the no-disturb window.
		assertNull(PushServers.received.poll(1, TimeUnit.SECONDS));
	}

	@Test
	public void forwardPushReachesTheHttpServer() throws Exception {
		PushServers.received.clear();
		String user = PlatformTools.getID();
		// This user has no registered device; the forwarded body still names the user and the
		// message's appCode.
		MessageHelper2.sendMessage(user, push("notice"));
		String sent = PushServers.received.poll(10, TimeUnit.SECONDS);
		assertTrue(sent.startsWith("http: "));
		// substring(6) drops the "http: " prefix.
		Map<?, ?> forwarded = JSON.parseObject(sent.substring(6), Map.class);
		assertEquals("app", forwarded.get("appCode"));
		assertEquals(List.of(user), forwarded.get("userIds"));
		assertEquals("手机", ((Map<?, ?>) forwarded.get("message")).get("title"));

		// to a list of receivers (here without the socket handler), and broadcast to them
		WSHandler handler = MessageHelper2.myHandler;
		MessageHelper2.myHandler = null;
		try {
			MessageHelper2.sendMessage(push("notice", user));
		} finally {
			MessageHelper2.myHandler = handler;
		}
		MessageHelper2.broadcast(push("notice", user));
		// Two forwarded entries, one from the list send and one from the broadcast, each naming
		// only this user.
		for (int i = 0; i < 2; i++) {
			sent = PushServers.received.poll(10, TimeUnit.SECONDS);
			assertEquals(List.of(user), JSON.parseObject(sent.substring(6), Map.class).get("userIds"));
		}
	}
}
