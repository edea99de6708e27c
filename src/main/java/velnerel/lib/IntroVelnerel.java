package velnerel.lib;

/** The maker's logo (chunk 1 of the first chunk file), fitted into the control. */
public class IntroVelnerel extends CtrlBase {
	@Override
	public void OnPaint(Graphics g) {
		Image logo = png.prepareImages(0, 1);
		if (logo != null) {
			logo.ensureSize(width, height);
			g.drawImage(logo, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
		}
	}
}
