package com.lorvaro.math;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Euler angles into a quaternion and back, and the product the swing's orientation is built with. */
public class ZenioQuaternionTest {

	@Test
	public void eulerAnglesComeBackAsGiven() {
		ZenioQuaternion yaw = new ZenioQuaternion(90, 0, 0);
		assertEquals(90, yaw.getYaw(), 1e-9);
		assertEquals(0, yaw.getRoll(), 1e-9);
		assertEquals(30, new ZenioQuaternion(0, 30, 0).getPitch(), 1e-9);
		ZenioQuaternion all = new ZenioQuaternion(40, 25, -15);
		assertEquals(40, all.getYaw(), 1e-9);
		assertEquals(25, all.getPitch(), 1e-9);
		assertEquals(-15, all.getRoll(), 1e-9);
	}

	@Test
	public void productFollowsHamiltonsRulesAndRenewsTheAngles() {
		ZenioQuaternion one = new ZenioQuaternion().multiply(new ZenioQuaternion());
		assertEquals(1, one.w, 0);
		// i j = k
		ZenioQuaternion k = new ZenioQuaternion(0, 1, 0, 0).multiply(new ZenioQuaternion(0, 0, 1, 0));
		assertEquals(0, k.w, 0);
		assertEquals(0, k.x, 0);
		assertEquals(0, k.y, 0);
		assertEquals(1, k.z, 0);
		// turning a yaw of 30 by another 60 about the same axis gives 90, not the angle read before
		ZenioQuaternion turn = new ZenioQuaternion(30, 0, 0);
		assertEquals(30, turn.getYaw(), 1e-9);
		assertEquals(90, turn.multiply(new ZenioQuaternion(60, 0, 0)).getYaw(), 1e-9);
	}
}
