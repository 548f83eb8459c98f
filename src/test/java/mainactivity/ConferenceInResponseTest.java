/*
 * Checks that PredictiveService.conferenceInResponse hands the application's getWhichApp() value
 * to the next-screen listener. setUp makes the mocked Context return the mocked PDApplication and
 * the mocked ConnectedCall return a mocked Household, then builds the service from these mocks.
 * Each test stubs getWhichApp on that same PDApplication mock, installs the listener through the
 * test-only setter, calls conferenceInResponse and captures the single Integer the listener gets.
 */
package mainactivity;

import android.content.Context;

import com.i360.calls.application.PDApplication;
import com.i360.calls.application.mainactivity.IntentToNextScreenServiceInterface;
import com.i360.calls.application.mainactivity.MainActivity;
import com.i360.calls.application.mainactivity.PredictiveService;
import com.i360.calls.events.PDEventBus;
import com.i360.calls.models.ConnectedCall;
import com.i360.calls.models.Household;

import org.hamcrest.CoreMatchers;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.Mock;
import org.mockito.Mockito;
import org.mockito.junit.MockitoJUnitRunner;

@RunWith(MockitoJUnitRunner.class)
public class ConferenceInResponseTest {

    PredictiveService SUT;
    /**
     * Each value is both the stub for getWhichApp() and the expected listener argument, so the
     * tests check a pass-through.
     */
    private static final int USE_PHONE = 2;
    private static final int USE_APP = 0;

    @Mock
    IntentToNextScreenServiceInterface intentToNextScreenServiceInterfaceListenerMock;//mocking a listener only
    @Mock
    public ConnectedCall ccMock;//mocking only data
    @Mock
    public Context contextMock;
    @Mock
    MainActivity maMock;
    @Mock
    Household householdMock;
    @Mock
    PDEventBus busMock;
    PDApplication app = Mockito.mock(PDApplication.class);


    @Before
    public void setUp() throws Exception {
        // Stubbed before the constructor on the next line runs. MockitoJUnitRunner fails a test
        // whose stubbings go unused.
        Mockito.when(contextMock.getApplicationContext()).thenReturn(app);
        Mockito.when(ccMock.getHouseholdPD()).thenReturn(householdMock);
        SUT = new PredictiveService(contextMock, ccMock, maMock, busMock);

    }

    @Test
    public void test_ConferenceInResponse_CallWhichApp_UseApp(){

        ArgumentCaptor<Integer> captor = ArgumentCaptor.forClass(Integer.class);
        // Stubbed only after setUp has built the service.
        Mockito.when(app.getWhichApp()).thenReturn(USE_APP);

        // The listener is set after construction and must be in place before conferenceInResponse
        // is called.
        SUT.setIntentToNextScreenServiceInterfaceListenerForTest(intentToNextScreenServiceInterfaceListenerMock);
        // The listener's argument comes from getWhichApp(), not from this status string: with
        // getWhichApp() returning 0, the listener must get 0.
        SUT.conferenceInResponse("ConferenceIn");
        // times(1) fails on zero calls or on repeat calls; captor.getValue() returns the last
        // captured argument.
        Mockito.verify(intentToNextScreenServiceInterfaceListenerMock, Mockito.times(1)).intentNextScreenPredictiveConferenceIn(captor.capture());
        Assert.assertThat(captor.getValue(), CoreMatchers.is(USE_APP));

    }

    @Test
    public void test_ConferenceInResponse_CallWhichApp_UsePhone(){

        ArgumentCaptor<Integer> captor = ArgumentCaptor.forClass(Integer.class);
        // An unstubbed int method on a Mockito mock returns 0, which equals USE_APP. So only this
        // test tells a read of getWhichApp during construction apart from a read during
        // conferenceInResponse.
        Mockito.when(app.getWhichApp()).thenReturn(USE_PHONE);

        SUT.setIntentToNextScreenServiceInterfaceListenerForTest(intentToNextScreenServiceInterfaceListenerMock);
        SUT.conferenceInResponse("ConferenceIn");
        Mockito.verify(intentToNextScreenServiceInterfaceListenerMock, Mockito.times(1)).intentNextScreenPredictiveConferenceIn(captor.capture());
        Assert.assertThat(captor.getValue(), CoreMatchers.is(USE_PHONE));

    }
}
