/*
 * Checks that HubOnDataCallBackService.regularCallBackService sends a call whose connection type
 * is "VOIP_NONPREDICTIVE" to the non-predictive listener. The service is built with no arguments,
 * and the context, call and bus are passed in on each regularCallBackService call.
 */
package mainactivity;

import android.content.Context;

import com.i360.calls.application.PDApplication;
import com.i360.calls.application.mainactivity.HubOnDataCallBackService;
import com.i360.calls.application.mainactivity.NonPredictiveServiceInterface;
import com.i360.calls.events.PDEventBus;
import com.i360.calls.models.ConnectedCall;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.Mockito;
import org.mockito.internal.verification.VerificationModeFactory;
import org.mockito.junit.MockitoJUnitRunner;

@RunWith(MockitoJUnitRunner.class)
public class HubOnDataCallBackServiceTest {

    HubOnDataCallBackService SUT;

    @Mock
    public Context contextMock;
    @Mock
    public NonPredictiveServiceInterface nonPredictiveServiceInterfaceListenerMock;//mocking a listener only
    @Mock
    public ConnectedCall ccMock;//mocking only data
    @Mock
    PDEventBus busMock;

    @Before
    public void setUp() throws Exception {
        SUT = new HubOnDataCallBackService();
        // Only getApplicationContext() is stubbed; every other PDApplication method keeps
        // Mockito's defaults.
        PDApplication app = Mockito.mock(PDApplication.class);
        Mockito.when(contextMock.getApplicationContext()).thenReturn(app);
    }

    @Test
    public void test_RegularCallBackService_ConnectionTypeNonPredictive_MethodCallSuccess() {
        // This connection type picks the non-predictive path; PredictiveServiceTest uses
        // "VOIP_PREDICTIVE" for the other path.
        Mockito.when(ccMock.getConnectionType()).thenReturn("VOIP_NONPREDICTIVE");
        SUT.setNonPredictiveServiceInterfaceListenerForTest(nonPredictiveServiceInterfaceListenerMock);
        SUT.regularCallBackService(contextMock, ccMock, busMock);
        // Passes only when nonPredictiveResponse() is called exactly once.
        Mockito.verify(nonPredictiveServiceInterfaceListenerMock, VerificationModeFactory.times(1)).nonPredictiveResponse();
    }


}
