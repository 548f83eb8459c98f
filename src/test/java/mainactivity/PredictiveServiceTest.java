/*
 * Checks that HubOnDataCallBackService.regularCallBackService routes a "VOIP_PREDICTIVE" call by
 * its call status. Four tests install a PredictiveServiceInterface mock and capture the String
 * passed to conferenceInResponse, answerRequestedResponse, proceedRequestedResponse or
 * hangUpResponse; each expects the call status string itself. The ProceedReceived test installs no
 * predictive listener, only the next-screen listener. It passes only if the hub reaches
 * intentNextScreenDisconnectActivity() for "Connected" with the status text "too early or too
 * late".
 */
package mainactivity;

import android.content.Context;

import com.i360.calls.application.PDApplication;
import com.i360.calls.application.mainactivity.HubOnDataCallBackService;
import com.i360.calls.application.mainactivity.IntentToNextScreenServiceInterface;
import com.i360.calls.application.mainactivity.PredictiveServiceInterface;
import com.i360.calls.events.PDEventBus;
import com.i360.calls.models.ConnectedCall;

import org.hamcrest.CoreMatchers;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.Mock;
import org.mockito.Mockito;
import org.mockito.internal.verification.VerificationModeFactory;
import org.mockito.junit.MockitoJUnitRunner;

@RunWith(MockitoJUnitRunner.class)
public class PredictiveServiceTest {

    /**
     * Although the class is named after the predictive service, the object under test is the hub,
     * and each listener setter below acts only on the instance made in setUp.
     */
    HubOnDataCallBackService SUT;
    /**
     * Each constant is both the stubbed getCallStatus() value and the expected argument, so the
     * exact spelling and casing, as in "Hangup", decide which branch the hub takes.
     */
    private  static final String CONFERENCE_IN="ConferenceIn";
    private static final String PROCEED_REQUESTED= "ProceedRequested";
    private static final String ANSWER_REQUESTED="AnswerRequested";
    private static final String PROCEED_RECEIVED="ProceedReceived";
    private static final String HANG_UP="Hangup";

    @Mock
    public Context contextMock;
    @Mock
    public PredictiveServiceInterface predictiveServiceInterfaceListenerMock;//mocking a listener only
    @Mock
    public ConnectedCall ccMock;//mocking only data
    @Mock
    public IntentToNextScreenServiceInterface intentToNextScreenServiceInterfaceListenerMock;//mocking a listener only
    @Mock
    PDEventBus busMock;

    @Before
    public void setUp() throws Exception {
        // A fresh hub for each test, so a listener installed in one test does not carry over to
        // the next.
        SUT = new HubOnDataCallBackService();
        PDApplication app = Mockito.mock(PDApplication.class);
        Mockito.when(contextMock.getApplicationContext()).thenReturn(app);
    }

    @Test
    public void test_RegularCallBackService_ConferenceIn_MethodCallSuccess() {
        ArgumentCaptor<String> captor = ArgumentCaptor.forClass(String.class);
        // "VOIP_PREDICTIVE" picks the predictive path, where getCallStatus() then selects the
        // listener method.
        Mockito.when(ccMock.getConnectionType()).thenReturn("VOIP_PREDICTIVE");
        Mockito.when(ccMock.getCallStatus()).thenReturn(CONFERENCE_IN);
        SUT.setPredictiveServiceInterfaceForTest(predictiveServiceInterfaceListenerMock);
        SUT.regularCallBackService(contextMock, ccMock, busMock);
        // verify without a mode means times(1), so a second conferenceInResponse call would also
        // fail.
        Mockito.verify(predictiveServiceInterfaceListenerMock).conferenceInResponse(captor.capture());
        // The captured value equals the status the mock returned, which shows that the hub passes
        // getCallStatus() through unchanged.
        Assert.assertThat(captor.getValue(), CoreMatchers.is(CONFERENCE_IN));
    }

    @Test
    public void test_RegularCallBackService_AnswerRequested_MethodCallSuccess() {
        ArgumentCaptor<String> captor = ArgumentCaptor.forClass(String.class);
        Mockito.when(ccMock.getConnectionType()).thenReturn("VOIP_PREDICTIVE");
        Mockito.when(ccMock.getCallStatus()).thenReturn(ANSWER_REQUESTED);
        SUT.setPredictiveServiceInterfaceForTest(predictiveServiceInterfaceListenerMock);
        SUT.regularCallBackService(contextMock, ccMock, busMock);
        Mockito.verify(predictiveServiceInterfaceListenerMock).answerRequestedResponse(captor.capture());
        Assert.assertThat(captor.getValue(), CoreMatchers.is(ANSWER_REQUESTED));
    }

    @Test
    public void test_RegularCallBackService_ProceedReceivedToDisconnectActivity_MethodCallSuccess() {
        Mockito.when(ccMock.getConnectionType()).thenReturn("VOIP_PREDICTIVE");
        Mockito.when(ccMock.getCallStatus()).thenReturn(PROCEED_RECEIVED);
        // The same connection status and status text that lead to the disconnect screen in
        // NonPredictiveServiceTest.
        Mockito.when(ccMock.getConnectionStatus()).thenReturn("Connected");
        Mockito.when(ccMock.getStatusText()).thenReturn("too early or too late");
        // Unlike the other tests, no predictive listener is set here, so the hub's own handling
        // for "ProceedReceived" must reach the next-screen listener.
        SUT.setIntentToNextScreenServiceInterfaceListenerForTest(intentToNextScreenServiceInterfaceListenerMock);
        SUT.regularCallBackService(contextMock, ccMock, busMock);
        // Passes only when intentNextScreenDisconnectActivity() is called exactly once.
        Mockito.verify(intentToNextScreenServiceInterfaceListenerMock,VerificationModeFactory.times(1)).intentNextScreenDisconnectActivity();
    }

    @Test
    public void test_RegularCallBackService_ProceedRequested_MethodCallSuccess() {
        ArgumentCaptor<String> captor = ArgumentCaptor.forClass(String.class);
        Mockito.when(ccMock.getConnectionType()).thenReturn("VOIP_PREDICTIVE");
        Mockito.when(ccMock.getCallStatus()).thenReturn(PROCEED_REQUESTED);
        SUT.setPredictiveServiceInterfaceForTest(predictiveServiceInterfaceListenerMock);
        SUT.regularCallBackService(contextMock, ccMock, busMock);
        // Only proceedRequestedResponse is verified; calls to the predictive listener's other
        // methods would not fail this test.
        Mockito.verify(predictiveServiceInterfaceListenerMock).proceedRequestedResponse(captor.capture());
        Assert.assertThat(captor.getValue(), CoreMatchers.is(PROCEED_REQUESTED));
    }

    @Test
    public void test_RegularCallBackService_HangUp_MethodCallSuccess() {
        ArgumentCaptor<String> captor = ArgumentCaptor.forClass(String.class);
        Mockito.when(ccMock.getConnectionType()).thenReturn("VOIP_PREDICTIVE");
        Mockito.when(ccMock.getCallStatus()).thenReturn(HANG_UP);
        SUT.setPredictiveServiceInterfaceForTest(predictiveServiceInterfaceListenerMock);
        SUT.regularCallBackService(contextMock, ccMock, busMock);
        // A status of "Hangup" must reach hangUpResponse, carrying that same string.
        Mockito.verify(predictiveServiceInterfaceListenerMock).hangUpResponse(captor.capture());
        Assert.assertThat(captor.getValue(), CoreMatchers.is(HANG_UP));
    }
}
