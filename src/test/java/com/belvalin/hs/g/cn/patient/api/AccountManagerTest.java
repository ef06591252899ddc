/*
 * Calls AccountManager directly against the Backend server. It covers code sending, registration,
 * login and a feedback request that must carry the login's token, a failure reply surfacing as an
 * ApiException, and an unknown token posting TokenExpiredEvent on EventBus. Result records the
 * failure exception, and done awaits RequestCallback's finished flag so the success and failure
 * fields can be read.
 */
package com.belvalin.hs.g.cn.patient.api;

import static com.belvalin.hs.g.cn.patient.Backend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belvalin.hs.g.cn.patient.Backend;
import com.belvalin.hs.g.cn.patient.entity.User;
import com.belvalin.hs.g.fdm.common.callback.RequestCallback;
import com.belvalin.hs.g.fdm.common.entity.event.TokenExpiredEvent;
import com.belvalin.hs.g.fdm.common.http.ApiException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {

    @Rule
    public Backend backend = new Backend();

    private final AccountManager accounts = AccountManager.getInstance();

    /**
     * Keeps the exception from onFailure while still calling super, so RequestCallback's own
     * handling, including the finished and success flags the tests read, still runs.
     */
    private static class Result<T> extends RequestCallback<T> {
        Exception failure;

        @Override
        public void onFailure(Exception e) {
            super.onFailure(e);
            failure = e;
        }
    }

    /**
     * Returns the same callback after its finished flag turns true, so a call and its assertion
     * fit in one expression.
     */
    private static <T> Result<T> done(Result<T> callback) {
        await(() -> callback.finished);
        return callback;
    }

    /**
     * Builds the request body: login passes a null code, register passes the code read from the
     * server.
     */
    private static User user(String account, String password, String code) {
        User user = new User();
        user.account = account;
        user.pwd = password;
        user.verify_code = code;
        return user;
    }

    @Test
    public void registerThenLoginWithTheSamePasswordAndTheTokenGoesWithTheNextRequest() {
        Result<Object> sent = new Result<>();
        accounts.sendVerificationCode("13812345678", 1, sent);
        assertTrue(done(sent).success);
        // The code is read back from the server rather than assumed, so registration uses whatever
        // was actually sent.
        String code = backend.server.lastCode("13812345678");

        Result<Object> registered = new Result<>();
        accounts.register(user("13812345678", "abc123", code), registered);
        assertTrue(done(registered).success);

        Result<User> loggedIn = new Result<>();
        accounts.login(user("13812345678", "abc123", null), loggedIn);
        assertTrue(done(loggedIn).success);
        assertTrue(accounts.isRegistered());

        // submitFeedback takes no account, so the server attributing the entry to this number
        // shows the token stored by login went with the request.
        Result<Object> feedback = new Result<>();
        accounts.submitFeedback("预约页面打不开", feedback);
        assertTrue(done(feedback).success);
        assertEquals("13812345678", backend.server.feedback().get(0).account);
    }

    @Test
    public void aFailureCodeReachesOnFailureWithTheServersMessage() {
        backend.server.addUser("13912345678", "abc123");
        Result<User> loggedIn = new Result<>();
        accounts.login(user("13912345678", "wrong1", null), loggedIn);

        done(loggedIn);
        assertFalse(loggedIn.success);
        assertEquals("账号或密码错误", loggedIn.failure.getMessage());
        // The reply's message and its code 1 both reach the callback through an ApiException.
        assertEquals(1, ((ApiException) loggedIn.failure).getCode());
    }

    /**
     * Filled by onEvent only while this instance is registered on the default EventBus.
     */
    private final List<Object> events = new ArrayList<>();

    @Subscribe
    public void onEvent(TokenExpiredEvent event) {
        events.add(event);
    }

    @Test
    public void anExpiredTokenPostsTokenExpiredEvent() {
        User stale = user("13712345678", "abc123", null);
        stale.token = "no-such-token";
        stale.registerId = "1";
        // A user with a token the server never issued is made current, so the feedback call is
        // rejected. The subscription is removed in finally so a failed assertion cannot leave this
        // instance registered for later tests; exactly one event is expected.
        accounts.setUser(stale);
        EventBus.getDefault().register(this);
        try {
            Result<Object> feedback = new Result<>();
            accounts.submitFeedback("你好", feedback);
            assertFalse(done(feedback).success);
            assertEquals(1, events.size());
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }
}
