package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import host.AppHost;

/**
 * 优惠券、活动、相册、简介、团队与加盟类任务(J23–J29), 从应用的启动开始
 */
@RunWith(AppHost.Runner.class)
public class CouponAlbumJobsTest {

	@Test
	public void j23_getShopCoupon() throws Exception {
		String owner = JobSupport.registerUser("13800002301", "secret12");
		JSONObject c = JobSupport.call("MQUS_CUBU", owner, "unitName", "小熊面包", "categoryId", "101", "areaId", "440104");
		System.out.println(c);
		JSONObject t = JobSupport.call("MQCT_ADD", owner, "name", "满50减10", "detail", "全场通用", "startTime", "2024-01-01 00:00:00",
				"endTime", "2030-01-01 00:00:00", "faceValue", "10", "limitAmount", "100", "orderAmount", "50", "type", "1");
		System.out.println(t);
		JobSupport.registerUser("13800002302", "secret12");
		AppHost h = JobSupport.signIn("13800002302", "secret12");
		System.out.println(h.run("tap main_radio_index", "wait 2", "show"));
	}
}
