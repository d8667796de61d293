/* Stand-in for the six native libraries the USB camera stack loads (jpeg-turbo1500, TxtOverlay,
   usb100, Utils, uvc, UVCCamera): the build compiles this file once per name into an empty
   shared library, so System.loadLibrary finds them. Nothing calls into them here. */
